/*
 * Describes one media item with its text, remote URLs, Parse file and map location; values go in
 * through setters and come back as stored, with no link kept between url, thumbnailUrl and the
 * attached ParseFile.
 */
package app.model2;

import com.parse.ParseFile;
import com.parse.ParseGeoPoint;

public class Photo {
    private ParseGeoPoint geoPoint; private String title, caption, thumbnailUrl, url, mediaType, credit;
    /**
     * A Parse SDK file handle; setting it leaves url and thumbnailUrl unchanged.
     */
    private ParseFile file;

    /**
     * The location is stored as a Parse geo point.
     */
    public void setGeoPoint(ParseGeoPoint point){this.geoPoint = point;}
    public void setUrl(String url){this.url = url;}
    public void setMediaType(String type){this.mediaType = type;}

    public String getMediaType() {
        return mediaType;
    }

    public void setCredit(String credit){this.credit = credit;}
    public void setThumbnailUrl(String url){this.thumbnailUrl = url;}
    public String getThumbnailUrl(){return this.thumbnailUrl;}
    public void setFile(ParseFile file){this.file = file;}
    public ParseFile getFile(){return this.file;}

    public String getUrl() {
        return url;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public String getCredit() {
        return credit;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
