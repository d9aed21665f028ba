package app.model;

import app.model2.Moment;

import java.util.List;

/**
 * Holds either one image Moment or a list of video Moments, together with a public flag. kind
 * tells which field is set, and the other field stays null.
 */
public class MediaItem {

    public enum MediaKind {
        IMAGE, VIDEO
    }

    /**
     * Each constructor overwrites this default: a single Moment gives IMAGE and a list gives
     * VIDEO.
     */
    public MediaKind kind = MediaKind.IMAGE;

    public MediaItem(boolean isPublic, Moment image) {
        this.isPublic = isPublic;
        this.image = image;
        this.kind = MediaKind.IMAGE;
    }

    public MediaItem(boolean isPublic, List<Moment> videos) {
        this.isPublic = isPublic;
        this.videos = videos;
        this.kind = MediaKind.VIDEO;
    }


    public Moment image;
    public List<Moment> videos;

    public boolean isPublic = false;
}
