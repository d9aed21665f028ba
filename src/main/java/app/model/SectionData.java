package app.model;

import app.jobs.TrackLoadJob.ExportScope;
import app.model2.Moment;
import app.model2.Track;

import java.util.ArrayList;

/**
 * Groups a Track with its Moment list and an ExportScope style. owner and items are final
 * references, while style can be reassigned.
 */
public class SectionData {

    public final Track owner;

    public final ArrayList<Moment> items;

    public SectionData(Track owner, ArrayList<Moment> items, ExportScope style) {
        this.owner = owner;
        this.items = items;
        this.style = style;
    }

    public ExportScope style;
}
