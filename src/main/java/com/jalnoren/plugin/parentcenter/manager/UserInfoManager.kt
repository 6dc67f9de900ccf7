package com.jalnoren.plugin.parentcenter.manager

/**
 * The signed-in user and the baby's info as sign-in hands them over ([setUser]). Sign-in then posts
 * a "LOGIN" event (true or false) on RxEventBus.
 */
object UserInfoManager {

    /** The baby's info; a birthday of 0 means the age is not set. */
    class BabyInfo(val birthday: Long)

    @Volatile
    private var userId: String? = null

    @Volatile
    private var babyInfo: BabyInfo? = null

    /** Called by sign-in: the user's id (null when signed out) and the baby's info. */
    fun setUser(userId: String?, babyInfo: BabyInfo?) {
        this.babyInfo = babyInfo
        this.userId = userId
    }

    fun isLogin(): Boolean = userId != null

    fun getUserId(): String? = userId

    fun getBabyInfo(): BabyInfo? = babyInfo
}
