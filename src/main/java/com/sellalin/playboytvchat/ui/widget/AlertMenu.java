/*
 * Shows the items of a MenuImpl as a list in an AlertDialog. Callers fill the menu through inflate
 * or getMenu, may set a listener, and then call show. show takes a snapshot of the items that are
 * both enabled and visible at that moment. A tap is mapped back to its item by its index in that
 * snapshot. It then goes to the listener set here or, when none is set, to the item's own click
 * listener.
 */
package com.sellalin.playboytvchat.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An helper class that shows a menu as a list in an alert dialog.
 * This is used on devices below Honeycomb.
 *
 * @see android.widget.PopupMenu
 */
class AlertMenu extends MenuHelper {
    private MenuImpl menu;
    private AlertDialog.Builder builder;
    /**
     * When set, this listener is used instead of the per-item listeners.
     */
    private MenuItemClickListener itemSelectedListener;
    /**
     * Holds the last dialog shown; each show call replaces it.
     */
    private AlertDialog dialog;

    /**
     * Creates a new instance for the context.
     *
     * @param context  the context this will be shown in.
     */
    public AlertMenu(Context context) {
        super(context);
        menu = new MenuImpl(context);
        // One builder is reused across show calls, so setItems on each call overwrites the
        // previous list.
        builder = new AlertDialog.Builder(context);
    }


    @Override
    public void show() {

        List<MenuItem> items = menu.getItems();
        final List<CharSequence> titles = new ArrayList<CharSequence>();

        // Kept parallel to titles: index i in both lists is the same item, which lets which
        // resolve the tapped item.
        final List<MenuItem> enabledItems = new ArrayList<MenuItem>();

        for (MenuItem item : items) {
            // MenuImpl items start with enabled and visible false, so an item appears only after
            // both were set true.
            if (item.isEnabled() && item.isVisible()) {
                titles.add(item.getTitle());
                enabledItems.add(item);
            }
        }

        builder.setItems(titles.toArray(new CharSequence[titles.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cast assumes every item was created by MenuImpl.add, which builds
                // MenuItemImpl instances. onClickListener is a package-private field of that
                // class.
                MenuImpl.MenuItemImpl item = (MenuImpl.MenuItemImpl) enabledItems.get(which);
                // The item's own listener runs only when no menu-wide listener is set, so at most
                // one handler fires per tap.
                if (itemSelectedListener == null && item.onClickListener != null) {
                    item.onClickListener.onMenuItemClick(item);
                }

                if (itemSelectedListener != null) {
                    itemSelectedListener.onMenuItemClick(item);
                }

            }
        });

        dialog = builder.show();
        // A tap outside the dialog dismisses it without selecting anything.
        dialog.setCanceledOnTouchOutside(true);


    }

    public Menu getMenu() {
        return menu;
    }

    public MenuInflater getMenuInflater() {
        // Builds a new inflater on each call, bound to the context given to the constructor.
        return new MenuInflater(getContext());
    }

    @Override
    public void inflate(int menuRes) {
        getMenuInflater().inflate(menuRes, getMenu());
    }

    @Override
    public void setOnMenuItemClickListener(MenuItemClickListener itemClickListener) {
        this.itemSelectedListener = itemClickListener;
    }

}
