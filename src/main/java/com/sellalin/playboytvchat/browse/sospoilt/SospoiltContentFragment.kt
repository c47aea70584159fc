/*
 * Shows posts as a vertical list with dividers, each post built from a title and a subtitle.
 * onViewCreated builds the renderer adapter and the RecyclerView, and onActivityCreated binds the
 * presenter to the lifecycle. setupBinding observes the presenter's content LiveData, and each
 * non-null list it emits is mapped to post items and handed to the adapter.
 */
package com.sellalin.playboytvchat.browse.sospoilt

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.sellalin.playboytvchat.browse.sospoilt.adapter.MediaPostRenderer
import com.sellalin.playboytvchat.browse.sospoilt.cache.BrowseCacheHolder
import com.sellalin.playboytvchat.browse.sospoilt.presenter.SospoiltContentPresenter
import com.sellalin.playboytvchat.common.view.BindingFragment
import com.sellalin.playboytvchat.lifecycle.bindTo
import com.sellalin.xpandedlibrary.DrawableIds
import com.sellalin.xpandedlibrary.LayoutIds
import com.sellalin.xpandedlibrary.databinding.BaseDataBinding
import com.pedrogomez.renderers.RVRendererAdapter
import com.pedrogomez.renderers.RendererBuilder
import com.shopify.livedataktx.nonNull
import androidx.recyclerview.widget.RecyclerView
import com.sellalin.xpandedlibrary.R

class SospoiltContentFragment : BindingFragment<BaseDataBinding>() {
    override fun getLayoutId() = LayoutIds.sospoilt_content_member_profile
    /**
     * Each fragment instance creates its own presenter with its own BrowseCacheHolder.
     */
    private val presenter = SospoiltContentPresenter(BrowseCacheHolder())

    /**
     * Set only in setupRecyclerView, so if renderContent reads it before that, it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: RVRendererAdapter<MediaPostRenderer.PostItem>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.bindTo(lifecycle)
    }

    override fun setupBinding(binding: BaseDataBinding) {
        // nonNull() drops null emissions, and the elvis return below guards a second time.
        val contentData = presenter.adapter.content.nonNull()
        contentData.observe(this, Observer<List<SospoiltContentViewModel.Content>> {
            renderContent(it ?: return@Observer)
        })

    }

    private fun setupRecyclerView() {
        val builder = RendererBuilder<MediaPostRenderer.PostItem>().apply {
            bind(MediaPostRenderer.PostItem::class.java, MediaPostRenderer())
        }
        adapter = RVRendererAdapter(builder)
        // Throws if the inflated layout has no view with this id.
        val recyclerView = requireView().requireViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            // Runs from onViewCreated, so the fragment is attached and context!! holds. The !! on
            // the drawable throws if the resource lookup returns null.
            setDrawable(ContextCompat.getDrawable(context!!, DrawableIds.thin_row_divider)!!)
        })
        recyclerView.adapter = adapter
    }

    override fun initViews() {
    }

    /**
     * Each emitted list is mapped whole and passed to addAll, so an empty list adds nothing.
     */
    private fun renderContent(follows: List<SospoiltContentViewModel.Content>) {
        adapter.addAll(
                follows.map { MediaPostRenderer.PostItem(it.title, it.subtitle) })
    }
}
