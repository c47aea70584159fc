/*
 * Presenter base holding its view from construction until onDetach sets it to null; isViewAttached
 * reports whether that has happened, and the lifecycle methods are empty hooks.
 */
package com.sellalin.playboytvchat.base;

//Presenter is non-Android component
public abstract class BasePresenter<V extends MvpView>
{
    public V view;

    public BasePresenter(V view)
    {
        this.view = view;
    }

    public void onAttach()
    {
        //Override
    }

    public void onResume() {
        //Override
    }

    public void onStop() {
        //Override
    }


    public boolean isViewAttached()
    {
        return this.view != null;
    }

    public void onDetach()
    {
        this.view = null;
    }
}
