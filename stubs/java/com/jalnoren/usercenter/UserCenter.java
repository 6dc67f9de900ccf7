/*
 * Stand-in for the host app's user centre (outside code): its sign-in and its setting of the baby's
 * age. Plain: it only counts the requests. The real one, when done, hands the user and the baby's
 * info to UserInfoManager.setUser and posts RxEventBus.getDefault().post("LOGIN", true).
 */
package com.jalnoren.usercenter;

import android.content.Context;

public final class UserCenter {

    public static int loginRequests;
    public static int babyAgeRequests;

    private UserCenter() {
    }

    /** Opens sign-in. */
    public static void login(Context context) {
        loginRequests++;
    }

    /** Opens the baby's age setting. */
    public static void setBabyAge(Context context) {
        babyAgeRequests++;
    }
}
