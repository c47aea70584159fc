package com.sellalin.playboytvchat.base.holder

import com.sellalin.playboytvchat.injection.DisposableManager
import com.sellalin.playboytvchat.injection.SchedulerProvider
import d.a.d_2
import io.reactivex.disposables.Disposable

abstract class RxViewModel(private val disposableManager: DisposableManager, private val rxSchedulerManager: SchedulerProvider)
    : TargetHolder() {

    fun getMainScheduler(): d_2 = rxSchedulerManager.mainScheduler

    fun getProcessScheduler(): d_2 = rxSchedulerManager.processScheduler


    fun addDisposable(disposable: Disposable) {
        disposableManager.add(disposable)
    }

    /**
     * super runs first, then every subscription passed to addDisposable is released along with the
     * target.
     */
    override fun clearTarget() {
        super.clearTarget()
        disposableManager.clear()
    }
}
