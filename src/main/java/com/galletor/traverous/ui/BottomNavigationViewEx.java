/*
 * Lets callers reach one item's view by its menu position and give that item its own tint.
 * getItemView scans this view's direct children for the BottomNavigationMenuView, checks the
 * position against that view's child count, and casts the child at that position. setItemTint
 * builds on getItemView and does nothing for a position with no item. Both read the live view
 * tree, so each call sees the item views that exist at that moment.
 */
package com.galletor.traverous.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A bottom navigation view with access to its single item views, by position in the menu.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The item view at a menu position, or null when there is no item there. The view is the one
     * on display now; a rebuild of the menu views replaces it.
     */
    @SuppressWarnings("RestrictedApi")
    public BottomNavigationItemView getItemView(int position) {
        BottomNavigationMenuView menuView = getMenuView();
        // Positions count from 0 among the menu view's children. With three items, position 3 or
        // -1 returns null instead of throwing.
        if (menuView == null || position < 0 || position >= menuView.getChildCount()) return null;
        return (BottomNavigationItemView) menuView.getChildAt(position);
    }

    /**
     * Gives the item at a menu position its own icon and label colours, leaving the other items as
     * they are.
     */
    @SuppressWarnings("RestrictedApi")
    public void setItemTint(int position, ColorStateList tint) {
        BottomNavigationItemView itemView = getItemView(position);
        if (itemView == null) return;
        // The icon tint and the text colour get the same list, so this item's checked and
        // unchecked states both follow it.
        itemView.setIconTintList(tint);
        itemView.setTextColor(tint);
    }

    /**
     * The menu view is the child that BottomNavigationView adds to itself for the items.
     */
    private BottomNavigationMenuView getMenuView() {
        // Returns the first matching direct child. Before the menu view is added this gives null,
        // which getItemView passes on as null.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomNavigationMenuView) {
                return (BottomNavigationMenuView) getChildAt(i);
            }
        }
        return null;
    }
}
