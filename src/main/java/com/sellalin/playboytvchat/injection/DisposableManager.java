package com.sellalin.playboytvchat.injection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DisposableManager {
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The basic act of adding a disposable to the composite disposable
     * @param disposable one or more Rx 2 disposables
     */
    public void add(Disposable... disposable) {
        disposables.addAll(disposable);
    }


    /**
     * Clears the composite disposable
     */
    public void clear() {
        disposables.clear();
    }
}
