/*
 * Abstract ViewDataBinding subclass that only passes its three constructor arguments to the parent
 * and adds no members.
 */
package com.sellalin.xpandedlibrary.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class BaseDataBinding extends ViewDataBinding
{
    protected BaseDataBinding(DataBindingComponent bindingComponent,
                              View root,
                              int localFieldCount)
    {
        super(bindingComponent, root, localFieldCount);
    }
}
