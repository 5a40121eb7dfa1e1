// Stand-in for AndroidEventBus's EventBus (org.simple.eventbus), written from this app's callers:
// register/unregister objects and post events; a posted object goes to every registered
// @Subscriber method whose single parameter takes it, on the main thread.
package org.simple.eventbus

import android.os.Handler
import android.os.Looper
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class EventBus {
    private val subscribers = LinkedHashMap<Any, List<Method>>()

    fun register(subscriber: Any) {
        synchronized(subscribers) {
            if (subscribers.containsKey(subscriber)) return
            val methods = ArrayList<Method>()
            var cls: Class<*>? = subscriber.javaClass
            // Framework classes declare no @Subscriber methods; the walk stops there.
            while (cls != null && !cls.name.startsWith("android") && !cls.name.startsWith("java")) {
                for (m in cls.declaredMethods) {
                    if (m.isAnnotationPresent(Subscriber::class.java) && m.parameterTypes.size == 1) {
                        m.isAccessible = true
                        methods.add(m)
                    }
                }
                cls = cls.superclass
            }
            subscribers[subscriber] = methods
        }
    }

    fun unregister(subscriber: Any) {
        synchronized(subscribers) { subscribers.remove(subscriber) }
    }

    fun post(event: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) deliver(event)
        else Handler(Looper.getMainLooper()).post { deliver(event) }
    }

    private fun deliver(event: Any) {
        val targets = synchronized(subscribers) { subscribers.entries.map { it.key to it.value } }
        for ((subscriber, methods) in targets) {
            for (m in methods) {
                // Skip objects unregistered by an earlier delivery of this same event.
                if (!synchronized(subscribers) { subscribers.containsKey(subscriber) }) break
                if (m.parameterTypes[0].isInstance(event)) {
                    try {
                        m.invoke(subscriber, event)
                    } catch (e: InvocationTargetException) {
                        throw e.targetException
                    }
                }
            }
        }
    }

    companion object {
        private val defaultBus = EventBus()

        @JvmStatic
        fun getDefault(): EventBus = defaultBus
    }
}
