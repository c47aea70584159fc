// Stand-in for the Renderers library's Renderer: one row view that a prototype is copied into and that renders the row's content.
package com.pedrogomez.renderers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class Renderer<T> implements Cloneable {

    private View rootView;
    private T content;

    protected abstract View inflate(LayoutInflater inflater, ViewGroup parent);

    protected abstract void setUpView(View rootView);

    protected abstract void hookListeners(View rootView);

    public abstract void render();

    protected T getContent() {
        return content;
    }

    void setContent(T content) {
        this.content = content;
    }

    View getRootView() {
        return rootView;
    }

    /**
     * Unlike the library's onCreate, this stub's onCreate takes no content, so setUpView and
     * hookListeners run before setContent has given any.
     */
    void onCreate(LayoutInflater inflater, ViewGroup parent) {
        rootView = inflate(inflater, parent);
        setUpView(rootView);
        hookListeners(rootView);
    }

    @SuppressWarnings("unchecked")
    Renderer<T> copy() {
        try {
            return (Renderer<T>) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
