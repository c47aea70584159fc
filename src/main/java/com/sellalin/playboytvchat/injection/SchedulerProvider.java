/*
 * Pairs the scheduler that work subscribes on with the scheduler results are observed on; both are
 * fixed at construction. AppModule supplies the io pool and the Android main thread.
 */
package com.sellalin.playboytvchat.injection;

import io.reactivex.Scheduler;

public class SchedulerProvider {

    private Scheduler subscribeScheduler;
    private Scheduler observeScheduler;

    public SchedulerProvider(Scheduler subscribeOn, Scheduler observeOn) {
        this.subscribeScheduler = subscribeOn;
        this.observeScheduler = observeOn;
    }

    public Scheduler getObserveScheduler() {
        return observeScheduler;
    }

    public Scheduler getSubscribeScheduler() {
        return subscribeScheduler;
    }

}
