/*
 * Groups the waypoints and photos of one part of a track, linked to it by trackId and its own
 * segmentId, and can be written with Java serialization.
 */
package app.model2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Segment implements Serializable {
    private long segmentId, trackId;
    private List<GeoInfo> waypoints; private List<Moment> photos;
    @Override public String toString(){
        return "Segment{trackId=" + trackId + ", segmengId=" + segmentId +", waypoints=" + waypoints +"}";
    }

    public void setTrackId(long id) {trackId = id;}
    public void setSegmentId(long id) {segmentId = id;}
    public List<GeoInfo> getWaypoints(){return waypoints;}
    public long getSegmentId(){return segmentId;}
    public List<Moment> getPhotos(){return photos;}

    public void setWaypoints(List<GeoInfo> waypoints){this.waypoints = waypoints;}
    public void setPhotos(List<Moment> photos){this.photos = photos;}

    /**
     * Both lists start empty rather than null, so callers can add to them at once; the setters
     * replace the lists wholesale.
     */
    public Segment(){waypoints = new ArrayList<>(); photos = new ArrayList<>();}

}
