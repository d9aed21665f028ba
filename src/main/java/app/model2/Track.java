/*
 * Models a recorded track: its identity, timing, distance, addresses, end points, media, segments
 * and tag data. One shared Track can be obtained through getInstance and discarded with
 * clearInstance. updateTrack copies edited text fields into the object and writes them to the
 * track's content-provider row, joining activity types into one delimited string that
 * setActivityTypes splits back into a list. hasParseObjectId tells whether the track has a Parse
 * id.
 */
package app.model2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.galletor.traverous.database.TrackContract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Track implements Serializable {
    private long trackId, startTime, endTime; private int numOfMedia;
    private double distance;
    private String parseObjectId, thumbnailUrl, creator, mapUrl;
    private ArrayList<Moment> media;/*multimedia*/
    private String hashtags; private ArrayList<String> activityTypes;
    private String name, description,  feature;
    private List<Segment> segments;
    private String imageUrl;
    /**
     * Backs getInstance; null before the first call and after clearInstance.
     */
    private static Track instance;
    private String startAddress, endAddress;
    private LatLng startPoint, endPoint;


    public String getDescription(){return description;}

    public void setDescription(String description ){this.description = description;}

    public void setEndAddress(String endAddress){this.endAddress = endAddress;}
    public String getEndAddress(){return this.endAddress;}
    public void setParseObjectId(String parseObjectId){this.parseObjectId = parseObjectId;}


    public long getEndTime(){ return endTime; }

    public void setStartAddress(String startAddress){this.startAddress = startAddress;}

    public String getHashtags(){return hashtags;}

    public ArrayList<Moment> getMedia() {return media;}

    public String getName(){return name;}


    public String getParseObjectId(){return parseObjectId;}

    public String getCreator(){return creator;}

    public List<Segment> getSegments(){return segments;}

    public String getStartAddress(){return startAddress;}
    public LatLng getStartPoint(){return startPoint;}

    public long getStartTime(){return startTime;}
    public String getMapUrl(){return mapUrl;}

    /**
     * Drops the shared track so the next getInstance call builds a new, empty one; references
     * already handed out still point to the old object.
     */
    public static void clearInstance(){
        instance = null;
    }

    /**
     * Creates the shared Track on first use with the no-argument constructor and returns that same
     * object on each later call until clearInstance.
     */
    public static Track getInstance() {
        if(instance == null){
            instance = new Track();
        }
        return instance;
    }

    @Override
    public String toString(){
        return "Track{" +
                "trackId=" + trackId +
                ", distance=" + distance +
                ", numOfMedia=" + numOfMedia +
                ", parseObjectId='" + parseObjectId + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", startAddress='" + startAddress + '\'' +
                ", endAddress='" + endAddress + '\'' +
                ", feature='" + feature + '\'' +
                '}';
    }

    public String getThumbnailUrl(){return thumbnailUrl;}

    /**
     * hashtags, description and imageUrl start as empty strings and media as an empty list;
     * activityTypes, segments and the other fields stay null or zero.
     */
    public Track(){
        hashtags = ""; description = ""; imageUrl = ""; media = new ArrayList<>();
    }

    public long getTrackId(){return trackId;}

    /**
     * True only for a non-null, non-empty id, so an empty string counts as having no id.
     */
    public boolean hasParseObjectId(){
        return getParseObjectId() != null && getParseObjectId().length() > 0;
    }

    public void setDistance(double distance){this.distance = distance;}

    public void setStartTime(long startTime){this.startTime = startTime;}

    public void setTrackId(long trackId){this.trackId = trackId;}

    public void setFeature(String feature){this.feature = feature;}

    public void setHashtags(String hashtags){this.hashtags = hashtags;}

    public void setName(String name){this.name = name;}

    public void setCreator(String creator){this.creator = creator;}

    public String getFeature(){return feature;}

    public void setMapUrl(String url){
        mapUrl = url;
    }

    public void setNumOfMedia(int num){
        this.numOfMedia = num;
    }

    public void setStartPoint(LatLng pos){this.startPoint = pos;}

    public void setEndTime(long endTime){this.endTime = endTime;}

    public ArrayList<String> getActivityTypes() {return activityTypes;}

    public void setThumbnailUrl(String thumbnailUrl){this.thumbnailUrl = thumbnailUrl;}

    public void setSegments(List<Segment> segments){this.segments = segments;}

    /**
     * Chains to the no-argument constructor first so media and imageUrl get their defaults;
     * keywords becomes hashtags and the list is stored as given.
     */
    public Track(String name, String description, String start, String end, String keywords, ArrayList<String> activityTypes){
        this();
        this.name = name;
        this.description = description;
        this.startAddress = start;
        this.endAddress = end;
        this.hashtags = keywords;
        this.activityTypes = activityTypes;
    }



    public double getDistance() {
        return distance;
    }

    public void setEndPoint(LatLng pos){this.endPoint = pos;}


    /**
     * Sets the in-memory fields before writing, so they hold the new values even when the update
     * touches no row. The trackId argument only picks the row through the content URI and leaves
     * this object's trackId unchanged. Returns the row count from ContentResolver.update.
     * activityTypes must be non-null.
     */
    public int updateTrack(Context context, long trackId, String name, String description, String start,
                           String end, String hashtags, ArrayList<String> activityTypes) {
        Uri uri = ContentUris.withAppendedId(TrackContract.CONTENT_URI, trackId);
        this.name = name;
        this.description = description;
        this.startAddress = start;
        this.endAddress = end;
        this.hashtags = hashtags;
        this.activityTypes = activityTypes;

        // activity types are stored as one string joined by "__,__"
        StringBuilder activityTypeStringBuilder = new StringBuilder();
        // The delimiter goes only between items: [Hiking, Biking] gives Hiking__,__Biking, a
        // single item gives just that item, and an empty list gives an empty string.
        for(int i=0; i < activityTypes.size(); i++){
            if(i < activityTypes.size() -1){
                activityTypeStringBuilder.append(activityTypes.get(i));
                activityTypeStringBuilder.append("__,__");
            } else activityTypeStringBuilder.append(activityTypes.get(i));
        }

        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("description", description);
        cv.put("startlocation", startAddress);
        cv.put("endlocation", endAddress);
        cv.put("hashtags", hashtags);
        cv.put("activitytypes", activityTypeStringBuilder.toString());
        return context.getContentResolver().update(uri, cv, null, null);
    }

    public void setMedia(ArrayList<Moment> media){
        this.media = media;
    }

    /**
     * Returns a new list and leaves activityTypes unchanged; toLowerCase uses the default locale.
     * Needs activityTypes set, which the no-argument constructor leaves null.
     */
    public ArrayList<String> getLowercaseActivityTypes(){
        ArrayList<String> list = new ArrayList<>();
        for(String str: activityTypes){
            list.add(str.toLowerCase());
        }
        return list;
    }

    public LatLng getEndPoint(){return this.endPoint;}

    /**
     * Reverses the join in updateTrack: Hiking__,__Biking gives [Hiking, Biking]. Null or empty
     * input gives an empty list, and String.split drops trailing empty parts, so Hiking__,__ gives
     * [Hiking]. Copying into a new ArrayList makes the list resizable, unlike the fixed-size view
     * from Arrays.asList.
     */
    public void setActivityTypes(String activityTypes) {
        if(activityTypes !=null && activityTypes.length()>0){
            List<String> list = Arrays.asList(activityTypes.split("__,__"));
            this.activityTypes = new ArrayList<>(list);
        } else this.activityTypes = new ArrayList<>();
    }
}
