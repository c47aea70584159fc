// Stand-in for the Renderers library's RendererBuilder: binds each content class to the Renderer prototype that shows it.
package com.pedrogomez.renderers;

import java.util.ArrayList;
import java.util.List;

public class RendererBuilder<T> {

    private final List<Class<?>> classes = new ArrayList<>();
    private final List<Renderer<? extends T>> prototypes = new ArrayList<>();

    public RendererBuilder<T> bind(Class<? extends T> clazz, Renderer<? extends T> prototype) {
        classes.add(clazz);
        prototypes.add(prototype);
        return this;
    }

    int getViewType(T content) {
        for (int i = 0; i < classes.size(); i++) {
            if (classes.get(i).isInstance(content)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No Renderer bound for " + content.getClass());
    }

    @SuppressWarnings("unchecked")
    Renderer<T> build(int viewType) {
        return ((Renderer<T>) prototypes.get(viewType)).copy();
    }
}
