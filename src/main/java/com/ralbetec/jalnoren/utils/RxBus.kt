package com.ralbetec.jalnoren.utils

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

/**
 * An event bus: events are posted under a tag to every subscriber of that tag and type. A
 * subscription ends (and leaves the bus) when it is unsubscribed.
 */
class RxBus private constructor() {

    private val bus = SerializedSubject(PublishSubject.create<Pair<String, Any>>())

    fun post(tag: String, event: Any) {
        bus.onNext(tag to event)
    }

    fun <T> autoUnRegister(tag: String, clazz: Class<T>): Observable<T> =
        bus.filter { it.first == tag }.map { it.second }.ofType(clazz)

    companion object {
        private val INSTANCE = RxBus()

        @JvmStatic
        fun get() = INSTANCE
    }
}
