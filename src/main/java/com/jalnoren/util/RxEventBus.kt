package com.jalnoren.util

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.Subject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Events by tag: [register] gives an observable of what is [post]ed under the tag (on the posting
 * thread) until it is unregistered. The class only types the observable; events are not filtered by
 * it (Boolean::class.java is the primitive class while a posted true is a java.lang.Boolean).
 */
class RxEventBus private constructor() {

    private val subjects = ConcurrentHashMap<Any, MutableList<Subject<Any, Any>>>()

    fun <T> register(tag: Any, clazz: Class<T>): Observable<T> {
        val subject = PublishSubject.create<Any>()
        subjects.getOrPut(tag) { CopyOnWriteArrayList() }.add(subject)
        @Suppress("UNCHECKED_CAST")
        return subject as Observable<T>
    }

    fun unregister(tag: Any, observable: Observable<*>?) {
        subjects[tag]?.remove(observable)
    }

    fun post(tag: Any, content: Any) {
        subjects[tag]?.forEach { it.onNext(content) }
    }

    companion object {
        private val default = RxEventBus()

        @JvmStatic
        fun getDefault(): RxEventBus = default
    }
}
