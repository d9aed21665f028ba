/*
 * A mutable holder for one footer row. The label, icon and selected flag are each changed only
 * through their own setter, and none of them is checked, so any value, including null, is kept as
 * given.
 */
package app.model2;

import android.graphics.drawable.Drawable;

/**
 * One footer row of a list. label and icon stay null until set.
 */
public class FooterItem {
    private String label;
    private Drawable icon;
    private boolean selected;

    /**
     * New items always start unselected.
     */
    public FooterItem(){
        this.selected = false;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
