/*
 * Implements android.view.Menu over a plain ArrayList, so AlertMenu can inflate a menu resource
 * and read back its items. Adding, finding, removing and clearing items work, as does item state.
 * Sub-menus, groups, intents, shortcuts and action views throw UnsupportedOperationException. Each
 * add overload passes on to add(groupId, itemId, order, title), which drops the group and treats
 * order as a one-based insert position, with 0 meaning append. MenuItemImpl is an inner class:
 * getOrder reads its index from the enclosing list, and setTitle(int) uses the enclosing context.
 */
package com.sellalin.playboytvchat.ui.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple android.view.Menu implementation backed by a list of items.
 */
class MenuImpl implements Menu {

    private Context context;
    /**
     * The order of this list is the display order AlertMenu shows, and each item's getOrder comes
     * from it.
     */
    private List<MenuItem> items = new ArrayList<>();

    /**
     * The context is used only to turn string resource ids into titles.
     */
    public MenuImpl(Context context) {
        this.context = context;
    }

    @Override
    public MenuItem add(CharSequence title) {
        // Items added by title alone get id -1, so findItem(-1) returns the first of them.
        return add(-1, -1, 0, title);
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        // After clearing, items that were held report getOrder -1.
        items.clear();
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MenuItem findItem(int id) {
        // A linear scan: when ids repeat, the earliest item in list order wins. Returns null when
        // nothing matches.
        for (MenuItem item : items) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public MenuItem getItem(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size-1, as List.get does.
        return items.get(index);
    }

    @Override
    public boolean hasVisibleItems() {
        // New items start hidden, so this stays false until some item gets setVisible(true).
        for (MenuItem item : items) {
            if (item.isVisible()) {
                return true;
            }

        }
        return false;
    }

    @Override
    public boolean isShortcutKey(int key, KeyEvent event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean performShortcut(int key, KeyEvent event, int flags) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeGroup(int groupId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeItem(int id) {
        // Removes only the first item with that id. With no match, findItem returns null and the
        // list is left unchanged, since add never stores null.
        items.remove(findItem(id));
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        return items.size();
    }

    public List<MenuItem> getItems() {
        // Returns the live backing list, not a copy, so changes made through it change the menu.
        return this.items;
    }

    @Override
    public MenuItem add(int arg0) {
        // The resource id is used only to resolve the title text; the item id stays -1.
        return add(-1, -1, 0, context.getString(arg0));
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        // groupId is not stored, which is why getGroupId on an item throws.
        MenuItemImpl item = new MenuItemImpl(itemId, title);
        // Order 0 becomes size+1 so that the decrement below appends. Example: with 3 items, order
        // becomes 4, the index becomes 3, and the item goes at the end.
        if (order == 0) {
            order = items.size() + 1;
        }
        // The pre-decrement turns the one-based order into a list index, so order 1 inserts at the
        // front. An order above size+1, or a negative order, makes List.add throw
        // IndexOutOfBoundsException.
        items.add(--order, item);
        return item;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new UnsupportedOperationException();
    }


    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        // Resolves the string resource and then uses the CharSequence overload.
        return add(groupId, itemId, order, context.getString(titleRes));
    }

    /**
     * A non-static inner class, so each item holds a reference to its MenuImpl and can read its
     * list and context.
     */
    public class MenuItemImpl implements MenuItem {

        private boolean checkable;
        private boolean checked;
        /**
         * visible and enabled default to false; AlertMenu.show skips an item unless both were set
         * true.
         */
        private boolean visible;
        private boolean enabled;
        private int itemId;
        private CharSequence title;
        private CharSequence titleCondensed;
        private char alphabeticShortcut;
        private char numericShortcut;
        /**
         * Package-private so that AlertMenu can call it directly when no menu-wide listener is
         * set.
         */
        OnMenuItemClickListener onClickListener;

        /**
         * All flags start false and both shortcut chars start at zero.
         */
        public MenuItemImpl(int itemId, CharSequence title) {
            this.itemId = itemId;
            this.title = title;
        }

        @Override
        public boolean collapseActionView() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean expandActionView() {
            throw new UnsupportedOperationException();
        }

        @Override
        public ActionProvider getActionProvider() {
            throw new UnsupportedOperationException();
        }

        @Override
        public android.view.View getActionView() {
            throw new UnsupportedOperationException();
        }

        @Override
        public char getAlphabeticShortcut() {
            return alphabeticShortcut;
        }

        @Override
        public int getGroupId() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Drawable getIcon() {
            // No icon is stored, because both setIcon overloads discard their argument.
            return null;
        }

        @Override
        public Intent getIntent() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getItemId() {
            return itemId;
        }

        @Override
        public ContextMenu.ContextMenuInfo getMenuInfo() {
            throw new UnsupportedOperationException();
        }

        @Override
        public char getNumericShortcut() {
            return numericShortcut;
        }

        @Override
        public int getOrder() {
            // Taken from the current list position rather than stored. It shifts when earlier
            // items are added or removed, and is -1 once the item is removed.
            return items.indexOf(this);
        }

        @Override
        public SubMenu getSubMenu() {
            throw new UnsupportedOperationException();
        }

        @Override
        public CharSequence getTitle() {
            return this.title;
        }

        @Override
        public CharSequence getTitleCondensed() {
            return titleCondensed;
        }

        @Override
        public boolean hasSubMenu() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isActionViewExpanded() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isCheckable() {
            return checkable;
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public MenuItem setActionProvider(ActionProvider actionProvider) {
            throw new UnsupportedOperationException();
        }

        @Override
        public MenuItem setActionView(int resId) {
            throw new UnsupportedOperationException();
        }

        @Override
        public MenuItem setActionView(View view) {
            throw new UnsupportedOperationException();
        }

        @Override
        public MenuItem setAlphabeticShortcut(char alphaChar) {
            this.alphabeticShortcut = alphaChar;
            return this;
        }

        @Override
        public MenuItem setCheckable(boolean checkable) {
            this.checkable = checkable;
            return this;
        }

        @Override
        public MenuItem setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        @Override
        public MenuItem setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        @Override
        public MenuItem setIcon(int iconRes) {
            // The icon is ignored; returning this keeps chained setter calls working.
            return this;
        }

        @Override
        public MenuItem setIcon(Drawable icon) {
            return this;
        }

        @Override
        public MenuItem setIntent(Intent intent) {
            throw new UnsupportedOperationException();
        }

        @Override
        public MenuItem setNumericShortcut(char numericChar) {
            this.numericShortcut = numericChar;
            return this;
        }

        @Override
        public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
            this.onClickListener = menuItemClickListener;
            return this;
        }

        @Override
        public MenuItem setShortcut(char numericChar, char alphaChar) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setShowAsAction(int actionEnum) {
            throw new UnsupportedOperationException();
        }

        @Override
        public MenuItem setShowAsActionFlags(int actionEnum) {
            throw new UnsupportedOperationException();
        }

        @Override
        public MenuItem setTitle(int title) {
            // Uses the enclosing MenuImpl's context to resolve the resource.
            this.title = context.getString(title);
            return this;

        }

        @Override
        public MenuItem setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        @Override
        public MenuItem setTitleCondensed(CharSequence title) {
            this.titleCondensed = title;
            return this;
        }

        @Override
        public MenuItem setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        @Override
        public String toString() {
            // Needs a non-null title; a null title throws NullPointerException here.
            return title.toString();
        }


    }


}
