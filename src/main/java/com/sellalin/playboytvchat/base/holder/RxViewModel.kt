/*
 * Holds a DisposableManager and a SchedulerProvider for subclasses. Both scheduler properties read
 * the provider on each access, and subscriptions are registered through addDisposable. Clearing
 * the target runs super.clearTarget() and then clears every registered disposable.
 */
package com.sellalin.playboytvchat.base.holder

import com.sellalin.playboytvchat.injection.DisposableManager
import com.sellalin.playboytvchat.injection.SchedulerProvider
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable

abstract class RxViewModel(private val disposableManager: DisposableManager, private val rxSchedulerManager: SchedulerProvider)
    : TargetHolder() {

    val mainScheduler: Scheduler get() = rxSchedulerManager.observeScheduler

    val processScheduler: Scheduler get() = rxSchedulerManager.subscribeScheduler


    fun addDisposable(disposable: Disposable) {
        disposableManager.add(disposable)
    }

    override fun clearTarget() {
        super.clearTarget()
        disposableManager.clear()
    }
}
