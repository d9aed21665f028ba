package app.journey.ui;

import androidx.recyclerview.widget.GridLayoutManager;

import app.model2.FooterItem;

//footer rows that are not selected span both columns
class CollectionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    final ProfileCollectionsFragment owner;

    CollectionSpanSizeLookup(ProfileCollectionsFragment owner) {
        super();
        this.owner = owner;
    }

    /**
     * position must be a valid index in owner.items; a selected FooterItem, such as the create
     * tile, takes a single cell.
     */
    @Override
    public int getSpanSize(int position) {
        if ((owner.items.get(position) instanceof FooterItem) && (!((FooterItem)owner.items.get(position)).isSelected()))
        {
            return 2;

        } else

        return 1;
    }
}
