/*
 * Base fragment that builds its view through data binding. onCreateView inflates the layout given
 * by getLayoutId, passes the binding to setupBinding, flushes pending bindings and returns the
 * root. onStart calls initViews every time the fragment starts. Subclasses supply the layout id,
 * the binding setup and the view setup.
 */
package com.sellalin.playboytvchat.common.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

abstract class BindingFragment<T : ViewDataBinding> : Fragment() {
    private lateinit var binding: T

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The container supplies only layout params, because the fragment manager attaches the
        // returned view.
        binding = inflateBinding(inflater, getLayoutId(), container)
        setupBinding(binding)
        // Pending bindings are flushed now so that the values set in setupBinding are already in
        // the views when the root is returned.
        binding.executePendingBindings()

        return binding.root.apply {
            // Empty listener so clicks on the root view are consumed
            setOnClickListener {

            }
        }
    }

    private fun inflateBinding(inflater: LayoutInflater, layoutId: Int, container: ViewGroup?): T {
        // The cast to T is unchecked. If the layout's binding class is not T, the
        // ClassCastException appears only where the binding is first used as T.
        return DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            layoutId,
            container,
            false
        ) as T
    }

    abstract fun getLayoutId(): Int
    abstract fun setupBinding(binding: T)


    override fun onStart() {
        super.onStart()
        // Called after super.onStart() each time onStart runs.
        initViews()
    }

    /**
     * Implementations must allow repeated calls on the same view, because this runs again after
     * every stop and restart.
     */
    abstract fun initViews()
}
