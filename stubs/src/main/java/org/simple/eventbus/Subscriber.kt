// Stand-in for AndroidEventBus's @Subscriber (org.simple.eventbus), written from this app's callers:
// marks a one-parameter method that EventBus calls with every posted object its parameter takes.
package org.simple.eventbus

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Subscriber
