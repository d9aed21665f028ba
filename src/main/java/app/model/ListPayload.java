package app.model;

import app.model2.Waypoint;
import app.picker.model.c_2;

import java.util.ArrayList;

public class ListPayload {

    /**
     * Parameters come as sections then entries; both list references are kept as passed.
     */
    public ListPayload(int position, ArrayList<c_2> sections, ArrayList<Waypoint> entries) {
        this.position = position;
        this.entries = entries;
        this.sections = sections;
    }

    public int position;
    public ArrayList<c_2> sections;
    public ArrayList<Waypoint> entries;
}
