/*
 * Holds one waypoint: media URL, caption, label, a GeoInfo location, timestamps, duration, a rank
 * and selection state. Waypoints sort by timestamp through compareTo, and indexOfUrl finds one by
 * URL in a list.
 */
package app.model2;

import java.util.ArrayList;

public class Waypoint implements Comparable<Waypoint> {
    private String url;

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    private GeoInfo location;

    public GeoInfo getLocation()
    {
        return location;
    }

    public String getUrl() {
        return url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getDuration() {
        return duration;
    }

    private long timestamp;

    private long duration;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    private long createdTime;

    private String caption;

    private int rank;

    public void setLabel(String label) {
        this.label = label;
    }

    private String label;

    private boolean selected = false;

    private double latitude = 0d;
    private double longitude = 0d;

    /**
     * Returns the index of the first waypoint whose URL equals url, or -1 when none does, so for
     * URLs [a, b, a] and a the result is 0. Every waypoint in the list needs a non-null URL, since
     * equals is called on it.
     */
    public static int indexOfUrl(String url, ArrayList<Waypoint> waypoints)
    {
        for (int i=0; i<waypoints.size(); i++)
        {
            if (waypoints.get(i).getUrl().equals(url))
                return i;
        }
        return -1;
    }

    public void setLocation(GeoInfo location) {
        this.location = location;
    }

    @Override
    public int compareTo(Waypoint o) {
        // Orders by timestamp ascending using comparisons instead of subtraction, so large long
        // values cannot overflow an int result. Timestamps 5 and 9 give -1, and equal timestamps
        // give 0.
        return getTimestamp() < o.getTimestamp() ? -1 : getTimestamp() > o.getTimestamp() ? 1 : 0;
    }
}
