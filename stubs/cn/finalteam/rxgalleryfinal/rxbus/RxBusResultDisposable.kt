// Stand-in for cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable: receives the gallery's result event.
package cn.finalteam.rxgalleryfinal.rxbus

abstract class RxBusResultDisposable<T> {
    abstract fun onEvent(t: T?)
}
