/*
 * Holds a BrowsePresenter for a layout that binds no expressions. bindPresenter stores the
 * presenter and then calls invalidateAll, which sets the dirty flag and requests a rebind.
 * executeBindings only clears that flag, and hasPendingBindings reports it. setVariable and
 * onFieldChange return false, so presenter binding goes only through bindPresenter, and no field
 * change triggers a rebind.
 */
package com.sellalin.xpandedlibrary.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.sellalin.playboytvchat.browse.sospoilt.presenter.BrowsePresenter;

/**
 * In place of the generated binding of layout sospoilt_member_profile2, which binds no expression.
 */
public class SospoiltMemberProfile2BindingImpl extends BrowsePresenterBinding
{
    private BrowsePresenter browseScreenPresenter;
    /**
     * Starts true, so the binding reports pending work before its first pass even if no presenter
     * is ever bound.
     */
    private boolean dirty = true;

    SospoiltMemberProfile2BindingImpl(DataBindingComponent bindingComponent, View root)
    {
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    @Override
    public void bindPresenter(BrowsePresenter browseScreenPresenter)
    {
        this.browseScreenPresenter = browseScreenPresenter;
        // Invalidating after storing keeps hasPendingBindings true from here until the next
        // executeBindings.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value)
    {
        return false;
    }

    @Override
    protected void executeBindings()
    {
        dirty = false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId)
    {
        return false;
    }

    @Override
    public void invalidateAll()
    {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings()
    {
        return dirty;
    }
}
