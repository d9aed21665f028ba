/*
 * Holds one media item's data: place and address texts, coordinates, timing and ordering numbers,
 * a ParseFile, a list of photo URLs, a mute flag and an exception counter. Album extends it to
 * group further moments. A copy constructor duplicates an instance with its own photo list.
 * updateInDatabase and deleteFromDatabase push a few of the fields to, or remove the row from, the
 * media content provider through the given Context's ContentResolver.
 */
package app.model2;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseFile;
import com.galletor.traverous.database.MediaContract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * One journey item. position doubles as the row id appended to MediaContract.CONTENT_URI by
 * updateInDatabase and deleteFromDatabase.
 */
public class Moment implements Serializable {

    private Date createdDate;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    private String thumbnailUrl;
    private String placeName;

    private int sequence;
    private int duration;
    private int rank;
    private double latitude;
    private double longitude;
    private String title;
    private String subtitle;
    private String address;
    private String status;
    /**
     * uri starts as an empty string rather than null, so splitCaption works on a new instance and
     * returns a list holding one empty string.
     */
    private String uri = "";
    private ParseFile imageFile;

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    /**
     * photoUrls starts as an empty list so addPhotoUrl works on a new instance. After
     * setPhotoUrls(null), addPhotoUrl and addPhotoUrls throw NullPointerException, and the copy
     * constructor gives a copy an empty list.
     */
    private List<String> photoUrls = new ArrayList<>();

    private String comment = "";

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    private String externalId;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTitle() {
        return title;
    }

    private int sortOrder;

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    private int level;

    private int sortIndex;

    private int position;

    /**
     * exceptionCount and mute are the two counters updateInDatabase writes, as the columns
     * exceptioncount and ismute.
     */
    private int exceptionCount = 0;

    public int getExceptionCount()
    {
        return exceptionCount;
    }

    public String getExternalId() {
        return externalId;
    }

    private int mute = 0;

    public Date getCreatedDate() {
        return createdDate;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public void addPhotoUrl(String photoUrl)
    {
        photoUrls.add(photoUrl);
    }

    public void addPhotoUrls(List<String> photoUrls) {
        // Appends the given URLs in order after the existing ones; passing null throws
        // NullPointerException from addAll.
        this.photoUrls.addAll(photoUrls);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Moment() {}

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * The location index of the media, which orders it within the journey.
     */
    public int getSequence() {
        return sequence;
    }

    public int getPosition() {
        return position;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LatLng toLatLng()
    {
        return new LatLng(latitude, longitude);
    }

    private boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPlaceName() {
        return placeName;
    }

    // The uri field holds several entries joined by "__,__"
    public List<String> splitCaption()
    {
        // String.split takes a regular expression and drops trailing empty strings, so "a__,__b"
        // gives [a, b] and "a__,__" gives [a]. The new ArrayList lets callers add or remove
        // entries, which the fixed-size Arrays.asList view would reject.
        return new ArrayList<>(Arrays.asList(this.getUri().split("__,__")));
    }

    public String getStatus() {
        return status;
    }

    public ParseFile getImageFile() {
        return imageFile;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean hasPlaceName() {
        // Null and the empty string both count as no place name; a name made only of spaces counts
        // as present.
        return getPlaceName()!=null && getPlaceName().length()>0;
    }

    public void toggleMute() {
        // Only 0 maps to 1; any other value, such as 1 or 2, maps back to 0.
        if (this.getMute()==0) this.setMute(1);
        else this.setMute(0);
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setImageFile(ParseFile imageFile) {
        this.imageFile = imageFile;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Moment(Moment moment)
    {
        // Primitives and references are copied directly, so the copy shares imageFile, createdDate
        // and other referenced objects with the original.
        position = moment.position;
        sortOrder = moment.sortOrder;
        rank = moment.rank;
        duration = moment.duration;
        sequence = moment.sequence;
        sortIndex = moment.sortIndex;
        level = moment.level;
        placeName = moment.placeName;
        thumbnailUrl = moment.thumbnailUrl;
        status = moment.status;
        // A null uri stays null in the copy; otherwise the copy gets a String with the same
        // content.
        uri = moment.uri == null ? null : new String(moment.uri);
        title = moment.title;
        subtitle = moment.subtitle;
        address = moment.address;
        latitude = moment.latitude;
        longitude = moment.longitude;
        createdDate = moment.createdDate;
        // The copy gets its own list, so adding or removing URLs on one moment leaves the other's
        // list unchanged. The URL strings themselves are shared.
        photoUrls = new ArrayList<>();
        if (moment.photoUrls!=null)
            photoUrls.addAll(moment.photoUrls);
        comment = moment.comment;
        imageFile = moment.imageFile;
        exceptionCount = moment.exceptionCount;
        visible = moment.visible;
        mute = moment.getMute();
    }

    public int updateInDatabase(Context context)
    {
        // The position becomes the last path segment, so position 7 targets CONTENT_URI/7.
        Uri uri = Uri.withAppendedPath(MediaContract.CONTENT_URI, "" + this.getPosition());
        ContentValues values = new ContentValues();

        // uri, exceptioncount and ismute are written on every call; no other field of this object
        // is part of the update.
        values.put("uri", this.uri);
        values.put("exceptioncount", this.getExceptionCount());
        values.put("ismute", this.getMute());
        // status is written only when non-empty, so a null or empty status leaves the stored
        // column as it was.
        if (status!=null && status.length()>0) values.put("status", this.status);

        // No selection is passed, so the URI alone chooses the row. The result is the provider's
        // count of updated rows, 0 when no row matches.
        int numRecordsUpdated = context.getContentResolver().update(
                uri, values, null, null);

        return numRecordsUpdated;
    }

    public int deleteFromDatabase(Context context)
    {
        Uri uri = Uri.withAppendedPath(MediaContract.CONTENT_URI, "" + this.getPosition());

        ContentValues values = new ContentValues();

        // Returns the provider's count of deleted rows, 0 when no row with that position exists.
        int numRecordsUpdated = context.getContentResolver().delete(
                uri, null, null);

        return numRecordsUpdated;
    }

    public void setExceptionCount(int exceptionCount) {
        this.exceptionCount = exceptionCount;
    }
}
