/*
 * Renders one list row. inflate builds the row view from a layout and keeps it in containerView.
 * render then writes the current PostItem's title and subtitle into two text views of that row.
 * The framework has to call inflate before render. setUpView and hookListeners do nothing.
 */
package com.sellalin.playboytvchat.browse.sospoilt.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellalin.xpandedlibrary.R
import com.pedrogomez.renderers.Renderer

class MediaPostRenderer : Renderer<MediaPostRenderer.PostItem>() {

    /**
     * Set only by inflate; render() reads it, so render() before inflate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var containerView: View

    override fun inflate(layoutInflater: LayoutInflater?, viewGroup: ViewGroup?): View {
        // attachToRoot is false, so the parent is used only for layout params and the renderer
        // framework attaches the row itself.
        return layoutInflater!!.inflate(R.layout.sospoilt_row_media_post,
            viewGroup,
            false).apply {
            containerView = this
        }
    }

    override fun render() {
        // requireViewById throws if the id is missing from the inflated layout, where findViewById
        // would return null.
        containerView.requireViewById<TextView>(R.id.rowProfileText).text = content.title
        containerView.requireViewById<TextView>(R.id.rowPostDateText).text = content.subtitle
    }

    data class PostItem(val title: String, val subtitle: String)

    override fun setUpView(view: View?) {

    }

    override fun hookListeners(view: View?) {

    }
}
