package com.sellalin.playboytvchat.ui.widget;

import android.content.Context;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;

/**
 * An helper class that wraps our menu needs across the app.
 * It will defer to Android's PopupMenu if available or create an AlertDialog with a list and use that for the menu.
 *
 */
public abstract class MenuHelper {

    private Context context;

    protected MenuHelper(Context context) {
        this.context = context;
    }

    /**
     * Picks the implementation by API level. Below Honeycomb the dropdown view is not used, and
     * the menu is shown as a list in an AlertDialog.
     */
    public static MenuHelper create(Context context, View dropdown) {
        MenuHelper menuHelper = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            menuHelper = new PopupActionMenu(context, dropdown);
        } else {
            menuHelper = new AlertMenu(context);
        }

        return menuHelper;
    }

    public Context getContext() {
        return context;
    }

    public abstract void inflate(int arg0);

    public abstract void setOnMenuItemClickListener(MenuItemClickListener itemClickListener);

    public abstract void show();

    /**
     * The result reaches PopupMenu as the handled flag; AlertMenu does not use it.
     */
    public interface MenuItemClickListener {
        public boolean onMenuItemClick(MenuItem menuItem);
    }
}
