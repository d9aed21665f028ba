/*
 * Plain record for one itinerary entry: display texts (title, subtitle, note), an image URL,
 * region and country, a rating, a version number, a date and the ParseObject of the journey it
 * belongs to. An instance comes either filled from the seven-argument constructor or empty from
 * the no-argument one. Setters then fill or change its fields.
 */
package app.model2;

import com.parse.ParseObject;

import java.util.Date;

public class Itinerary {
    private String title;
    private String subtitle;
    private String imageUrl;
    private String region;
    private String country;
    private String note;
    private ParseObject journey;
    /**
     * rating has no initializer, so it reads 0 until setRating is called.
     */
    private int rating;
    /**
     * version starts at 1 rather than 0, and neither constructor changes it.
     */
    private int version = 1;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    private Date date;

    public String getRegion() {
        return region;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCountry() {
        return country;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getDate() {
        return date;
    }

    public int getRating() {
        return rating;
    }

    public int getVersion() {
        return version;
    }

    public ParseObject getJourney() {
        return journey;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Sets only the seven given fields; rating stays 0, version 1 and date null until their
     * setters run.
     */
    public Itinerary(String title, String subtitle, String imageUrl, String region, String country, String note, ParseObject journey)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.region = region;
        this.country = country;
        this.note = note;
        this.journey = journey;
    }


    /**
     * Leaves all references null, rating 0 and version 1.
     */
    public Itinerary()
    {}

    public void setJourney(ParseObject journey) {
        this.journey = journey;
    }
}
