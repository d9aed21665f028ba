package app.model;

import app.model2.Waypoint;
import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;

public class ListPayload {

    /**
     * Parameters come as sections then entries; both list references are kept as passed.
     */
    public ListPayload(int position, ArrayList<Image> sections, ArrayList<Waypoint> entries) {
        this.position = position;
        this.entries = entries;
        this.sections = sections;
    }

    public int position;
    public ArrayList<Image> sections;
    public ArrayList<Waypoint> entries;
}
