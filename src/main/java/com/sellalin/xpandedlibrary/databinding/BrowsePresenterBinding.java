/*
 * Abstract binding that extends ViewDataBinding directly and passes its constructor arguments up.
 * Each subclass must implement bindPresenter, which receives a BrowsePresenter.
 */
package com.sellalin.xpandedlibrary.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sellalin.playboytvchat.browse.sospoilt.presenter.BrowsePresenter;

public abstract class BrowsePresenterBinding extends ViewDataBinding
{
    protected BrowsePresenterBinding(DataBindingComponent bindingComponent,
                                     View root,
                                     int localFieldCount)
    {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void bindPresenter(BrowsePresenter browseScreenPresenter);
}
