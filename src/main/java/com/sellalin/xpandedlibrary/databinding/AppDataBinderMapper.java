/*
 * Maps a layout id to its binding class for the two bound profile layouts. Every other lookup has
 * no answer: other layouts give null, tags give 0 and BR ids give no name.
 */
package com.sellalin.xpandedlibrary.databinding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sellalin.xpandedlibrary.R;

/**
 * In place of the mapper that the data binding annotation processor generates: the binding class
 * of each bound layout.
 */
public class AppDataBinderMapper extends DataBinderMapper
{
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId)
    {
        // Each bound layout needs its own check here returning its Impl class.
        if (layoutId == R.layout.sospoilt_member_profile2)
        {
            return new SospoiltMemberProfile2BindingImpl(component, view);
        }
        if (layoutId == R.layout.sospoilt_content_member_profile)
        {
            return new SospoiltContentMemberProfileBindingImpl(component, view);
        }
        // Null tells the data binding library that the layout has no binding here.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId)
    {
        // Only a single root view is bound; any other number of views gives null.
        return views.length == 1 ? getDataBinder(component, views[0], layoutId) : null;
    }

    @Override
    public int getLayoutId(String tag)
    {
        // 0 means no layout is found from a view's tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id)
    {
        // No BR id has a name here.
        return null;
    }
}
