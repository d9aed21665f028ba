/*
 * Fills itself with chips from the activity_types resource array while it is being built, one chip
 * per entry. Each chip's view id is the entry's string resource id. setCheckedIds restores a
 * selection by finding those ids. getCheckedChipIds and getCheckedChipNames read the selection
 * back by walking the children in the order they are shown. Chips are only ever added in the
 * constructor, so the set of chips stays fixed after that.
 */
package com.galletor.traverous.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.traverous.R;

import java.util.ArrayList;

import app.tracking.AppUtils;

/**
 * A chip group that fills itself with one checkable chip per activity type the app knows
 * (R.array.activity_types). Each chip's id is the id of the activity type's string resource, so
 * ids stay the same from one screen to the next and can be handed back through an intent.
 * Several chips may be checked at once.
 */
public class CustomChipGroup extends ChipGroup {

    public CustomChipGroup(Context context) {
        super(context);
        addActivityChips(context);
    }

    public CustomChipGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        addActivityChips(context);
    }

    public CustomChipGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addActivityChips(context);
    }

    private void addActivityChips(Context context) {
        // With multiple selection on, checking one chip never unchecks another. setCheckedIds
        // relies on this when it checks several ids.
        setSingleSelection(false);
        TypedArray types = context.getResources().obtainTypedArray(R.array.activity_types);
        try {
            for (int i = 0; i < types.length(); i++) {
                // An entry that is not a resource reference reads as 0 and is skipped, so it gets
                // no chip.
                int nameRes = types.getResourceId(i, 0);
                if (nameRes == 0) continue;
                // The chip is inflated with no parent, so its root layout params are not applied.
                // addView then gives it the group's default params.
                Chip chip = (Chip) View.inflate(context, R.layout.chip, null);
                chip.setId(nameRes);
                // The shown text is capitalized, so getCheckedChipNames returns the capitalized
                // form, not the raw string resource.
                chip.setText(AppUtils.capitalize(context.getString(nameRes)));
                chip.setCheckable(true);
                chip.setClickable(true);
                addView(chip);
            }
        } finally {
            // Runs in finally so the typed array is recycled even if inflating a chip throws.
            types.recycle();
        }
    }

    /**
     * Checks the chips with these ids, in addition to the ones already checked. Null or unknown
     * ids check nothing.
     */
    public void setCheckedIds(ArrayList<Integer> ids) {
        if (ids == null) return;
        for (Integer id : ids) {
            if (id == null) continue;
            // Looks through this group and its descendants. An id that belongs to no chip, or to a
            // view that is not a Chip, is ignored. Chips are only ever checked here, never
            // unchecked.
            View child = findViewById(id);
            if (child instanceof Chip) {
                ((Chip) child).setChecked(true);
            }
        }
    }

    /**
     * The texts of the checked chips, in the order the chips are shown.
     */
    public ArrayList<String> getCheckedChipNames() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Chip && ((Chip) child).isChecked()) {
                names.add(((Chip) child).getText().toString());
            }
        }
        return names;
    }

    /**
     * The ids of the checked chips, in the order the chips are shown.
     */
    public ArrayList<Integer> getCheckedChipIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Chip && ((Chip) child).isChecked()) {
                ids.add(child.getId());
            }
        }
        return ids;
    }
}
