package com.sellalin.playboytvchat.browse.sospoilt.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellalin.xpandedlibrary.R
import com.pedrogomez.renderers.Renderer

class MediaPostRenderer : Renderer<MediaPostRenderer.Item>() {

    /**
     * Set only by inflate; e() reads it, so e() before inflate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var containerView: View

    override fun inflate(layoutInflater: LayoutInflater?, viewGroup: ViewGroup?): View {
        // Inflated with attachToRoot false so the row's parent adds it, not this call.
        return layoutInflater!!.inflate(R.layout.sospoilt_row_media_post,
            viewGroup,
            false).apply {
            containerView = this
        }
    }

    override fun e() {
        // The title fills the profile text and the subtitle fills the date text.
        containerView.findViewById<TextView>(R.id.rowProfileText).text = b().title
        containerView.findViewById<TextView>(R.id.rowPostDateText).text = b().subtitle
    }

    data class Item(val title: String, val subtitle: String)

    override fun a(view: View?) {

    }

    override fun b(view: View?) {

    }
}
