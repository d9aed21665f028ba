/*
 * Serializable description of one story card: media URLs, texts, place and address strings, a
 * visibility string, tags, a featured flag, and Parse objects for place, author and journey. Two
 * enums classify it: Kind, fixed at construction, and MediaType, changeable through its setter.
 * Fields start with defaults and are filled through setters.
 */
package app.model2;

import com.parse.ParseObject;

import java.io.Serializable;
import java.util.ArrayList;

public class Story implements Serializable {

    private ParseObject place;

    private ParseObject author;

    public void setPlace(ParseObject place) {
        this.place = place;
    }

    public void setAuthor(ParseObject author) {
        this.author = author;
    }

    public void setJourney(ParseObject journey) {
        this.journey = journey;
    }

    public ParseObject getPlace() {
        return place;
    }

    public ParseObject getAuthor() {
        return author;
    }

    /**
     * Kind has no setter, so a story keeps the kind its constructor gave it.
     */
    public static enum Kind {
        JOURNEY, SNACKBAR
    }

    public static enum MediaType {
        VIDEO, MAP
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public ParseObject getJourney() {
        return journey;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public String getVisibility() {
        return visibility;
    }

    public String getAddress() {
        return address;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCategory() {
        return category;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

    public String getLocation() {
        return location;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    private String caption;
    private String videoUrl;
    private String imageUrl;
    private String category;
    private String location;
    private String address;
    /**
     * Defaults are kind JOURNEY, visibility "Public", mediaType VIDEO and featured false; the
     * no-argument constructor keeps all four.
     */
    private Kind kind = Kind.JOURNEY;
    private String visibility = "Public";
    private ParseObject journey;
    /**
     * subtitle and summary are CharSequence rather than String, so formatted text such as an
     * Android Spanned can be stored and returned as is.
     */
    private CharSequence subtitle;
    private CharSequence summary;

    private MediaType mediaType = MediaType.VIDEO;
    private boolean featured = false;

    public Story(Story.Kind kind)
    {
        // Overrides only the kind default; passing null stores null, so getKind can then return
        // null.
        this.kind = kind;
    }

    public Kind getKind() {
        return kind;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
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

    public Story()
    {}

}
