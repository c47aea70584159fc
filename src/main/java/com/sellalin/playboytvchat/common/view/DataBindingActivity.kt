/*
 * Base activity that makes a data-binding layout its content view in onCreate. The subclass then
 * configures the binding before pending bindings are flushed. Subclasses supply getLayoutId and
 * setupBinding.
 */
package com.sellalin.playboytvchat.common.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

abstract class DataBindingActivity<T : ViewDataBinding> : AppCompatActivity() {
    private lateinit var binding: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = inflateBinding(getLayoutId())
        // Runs after the content view is set and before binding.executePendingBindings().
        setupBinding(binding)
        binding.executePendingBindings()
    }

    private fun inflateBinding(layoutId: Int): T {
        // setContentView both inflates the layout and installs it. The cast to T is unchecked.
        return DataBindingUtil.setContentView<ViewDataBinding>(this, layoutId) as T
    }

    abstract fun getLayoutId(): Int
    abstract fun setupBinding(binding: T)
}
