/*
 * Tracks one dirty flag for a layout that binds no expressions. The flag starts true, is set again
 * by invalidateAll and cleared by executeBindings, and hasPendingBindings reports it. setVariable
 * and onFieldChange return false, so no variable id is taken and no field change asks for a
 * rebind.
 */
package com.sellalin.xpandedlibrary.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * In place of the generated binding of layout sospoilt_content_member_profile, which binds no
 * expression.
 */
public class SospoiltContentMemberProfileBindingImpl extends BaseDataBinding
{
    /**
     * True from construction, so a new binding reports pending work until its first
     * executeBindings.
     */
    private boolean dirty = true;

    SospoiltContentMemberProfileBindingImpl(DataBindingComponent bindingComponent, View root)
    {
        super(bindingComponent, root, 0);
        setRootTag(root);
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
