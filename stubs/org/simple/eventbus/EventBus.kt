// Stand-in for AndroidEventBus (org.simple.eventbus): EventBus, @Subscriber and ThreadMode as the app uses them.
package org.simple.eventbus

import android.os.Handler
import android.os.Looper
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

enum class ThreadMode { MAIN }

/** Marks a one-parameter method that receives the events of its parameter type posted with its tag. */
@Target(AnnotationTarget.FUNCTION)
annotation class Subscriber(val tag: String = EventBus.DEFAULT_TAG, val mode: ThreadMode = ThreadMode.MAIN)

/**
 * Delivers each event, on the main looper, to every registered subscriber method whose parameter
 * type takes the event and whose tag matches. postSticky also keeps the latest event of its type,
 * which every later register receives (posted to the main looper, after the registering call returns).
 */
class EventBus {
    private val subscribers = CopyOnWriteArrayList<Any>()
    private val sticky = ConcurrentHashMap<Class<*>, Any>()
    private val main = Handler(Looper.getMainLooper())

    fun register(subscriber: Any) {
        if (!subscribers.addIfAbsent(subscriber)) return
        val kept = sticky.values.toList()
        main.post { kept.forEach { deliver(subscriber, it, DEFAULT_TAG) } }
    }

    fun unregister(subscriber: Any) {
        subscribers.remove(subscriber)
    }

    fun post(event: Any) = post(event, DEFAULT_TAG)

    fun post(event: Any, tag: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) subscribers.forEach { deliver(it, event, tag) }
        else main.post { subscribers.forEach { deliver(it, event, tag) } }
    }

    fun postSticky(event: Any) {
        sticky[event.javaClass] = event
        post(event)
    }

    private fun deliver(subscriber: Any, event: Any, tag: String) {
        if (subscriber !in subscribers) return
        for (m in subscriber.javaClass.methods) {
            val s = m.getAnnotation(Subscriber::class.java) ?: continue
            if (s.tag == tag && m.parameterTypes.size == 1 && m.parameterTypes[0].isInstance(event)) {
                try {
                    m.invoke(subscriber, event)
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
            }
        }
    }

    companion object {
        const val DEFAULT_TAG = "default_tag"
        private val instance = EventBus()
        @JvmStatic fun getDefault() = instance
    }
}
