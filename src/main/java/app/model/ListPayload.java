package app.model;

import app.model2.Waypoint;
import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;

/**
 * Groups a media type int with a list of picker Image objects and a list of Waypoints. The
 * constructor stores the given list references as they are.
 */
public class ListPayload {

    public ListPayload(int mediaType, ArrayList<Image> sections, ArrayList<Waypoint> entries) {
        this.mediaType = mediaType;
        this.entries = entries;
        this.sections = sections;
    }

    public int mediaType;
    public ArrayList<Image> sections;
    public ArrayList<Waypoint> entries;
}
