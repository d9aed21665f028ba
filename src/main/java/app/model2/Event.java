/*
 * Serializable holder for one event's details: timing, place, organizer, pricing, capacity, media
 * and links. Coordinates are kept as two doubles and combined into a Maps LatLng on request.
 * MediaItem.fromEvent reads the hashtag, photos, summary, organizer and title to build media
 * items. Fields are set one by one through setters after the no-argument constructor, and none are
 * checked or derived from others.
 */
package app.model2;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;

public class Event implements Serializable {

    /**
     * Leaves every field at its default: references null, numbers 0, featured false.
     */
    public Event() {}

    public void setPhotos(String[] photos) {
        this.photos = photos;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    private String title;
    /**
     * Start and end times are stored exactly as given; this class applies no unit and no ordering
     * check between them.
     */
    private long startTime;
    private long endTime;

    private String type;

    private String category;

    private String organizer;

    private String venue;
    private int radius;

    private String currency;

    private int capacity;

    /**
     * photos is the array MediaItem.fromEvent walks, one item per element. It stays null until
     * setPhotos is called, and the array passed in is stored, not copied.
     */
    private String[] photos;

    private String sortKey;

    /**
     * summary is null unless setSummary is called, and it is passed unchanged to every MediaItem
     * that fromEvent builds.
     */
    private String summary = null;

    private String description;

    // Media type of the photos ("IMAGE" or "VIDEO"), see MediaItem.fromEvent
    private String hashtag;

    private String coverUrl;
    private String shareUrl;
    private String contact;
    private String website;

    public long getStartTime() {
        return startTime;
    }

    public double getLongitude() {
        return longitude;
    }

    private double longitude;

    public String getTitle() {
        return title;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getContact() {
        return contact;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getSummary() {
        return summary;
    }

    public String getType() {
        return type;
    }

    public String getVenue() {
        return venue;
    }

    public String getHashtag() {
        return hashtag;
    }

    public String[] getPhotos() {
        return photos;
    }

    public String getOrganizer() {
        return organizer;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getTicketUrl() {
        return ticketUrl;
    }

    public String getWebsite() {
        return website;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getCapacity() {
        return capacity;
    }

    private double latitude;

    private String ticketUrl;

    public LatLng getLatLng()
    {
        // Builds a new LatLng on each call from the current fields; with neither coordinate set
        // this gives 0.0, 0.0. The Maps LatLng constructor clamps latitude to -90..90 and wraps
        // longitude into -180..180, so a stored longitude of 190 comes back as -170.
        return new LatLng(latitude, longitude);
    }

    /**
     * May be null; MediaItem.fromEvent then builds no items.
     */
    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    /**
     * featured is initialized to false, so isFeatured is false until setFeatured(true) is called.
     */
    private boolean featured = false;

    public String getCategory() {
        return category;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setTicketUrl(String ticketUrl) {
        this.ticketUrl = ticketUrl;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * tags stays null until setTags is called, and the list passed in is stored, not copied.
     */
    private ArrayList<String> tags;

    public ArrayList<String> getTags() {
        return tags;
    }
}
