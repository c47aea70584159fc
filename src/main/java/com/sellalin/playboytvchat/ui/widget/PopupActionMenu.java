package com.sellalin.playboytvchat.ui.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * An helper class that shows a menu in a PopupMenu.
 * This is used on devices from Honeycomb on.
 *
 * @see android.widget.PopupMenu
 */
class PopupActionMenu extends MenuHelper {

    private PopupMenu popupMenu;

    /**
     * Creates a new instance for the context and the view the popup is anchored to.
     *
     * @param context  the context this will be shown in.
     * @param dropdown the view that triggers this dropdown.
     */
    public PopupActionMenu(Context context, View dropdown) {
        super(context);
        // The popup opens next to the dropdown view.
        popupMenu = new PopupMenu(context, dropdown);
    }

    @Override
    public void inflate(int arg0) {
        // Items go into the PopupMenu's own menu, so getMenu returns what was inflated.
        getMenuInflater().inflate(arg0, getMenu());

    }

    @Override
    public void show() {
        popupMenu.show();

    }

    public Menu getMenu() {
        return popupMenu.getMenu();
    }

    public MenuInflater getMenuInflater() {
        return popupMenu.getMenuInflater();
    }

    @Override
    public void setOnMenuItemClickListener(MenuItemClickListener listener) {
        // Each call replaces the previous listener. The helper's boolean result is passed back to
        // PopupMenu as whether the click was handled.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return listener.onMenuItemClick(menuItem);
            }
        });
    }
}
