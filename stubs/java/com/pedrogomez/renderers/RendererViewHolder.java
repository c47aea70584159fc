// Stand-in for the Renderers library's RendererViewHolder: the RecyclerView holder of one Renderer.
package com.pedrogomez.renderers;

import androidx.recyclerview.widget.RecyclerView;

public class RendererViewHolder extends RecyclerView.ViewHolder {

    final Renderer renderer;

    RendererViewHolder(Renderer renderer) {
        super(renderer.getRootView());
        this.renderer = renderer;
    }
}
