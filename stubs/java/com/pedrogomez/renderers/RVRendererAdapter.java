// Stand-in for the Renderers library's RVRendererAdapter: a RecyclerView adapter that shows each item with the Renderer bound to its class.
package com.pedrogomez.renderers;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RVRendererAdapter<T> extends RecyclerView.Adapter<RendererViewHolder> {

    private final RendererBuilder<T> rendererBuilder;
    private final List<T> items = new ArrayList<>();

    public RVRendererAdapter(RendererBuilder<T> rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public boolean addAll(Collection<? extends T> elements) {
        boolean changed = items.addAll(elements);
        // This stub refreshes the list itself, whereas the library's addAll only adds to the
        // collection and leaves notifyDataSetChanged to the caller.
        notifyDataSetChanged();
        return changed;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rendererBuilder.getViewType(items.get(position));
    }

    @Override
    public RendererViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Renderer<T> renderer = rendererBuilder.build(viewType);
        renderer.onCreate(LayoutInflater.from(parent.getContext()), parent);
        return new RendererViewHolder(renderer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RendererViewHolder holder, int position) {
        Renderer<T> renderer = holder.renderer;
        renderer.setContent(items.get(position));
        renderer.render();
    }
}
