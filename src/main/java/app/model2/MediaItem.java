package app.model2;

import java.util.ArrayList;
import java.util.List;

public class MediaItem {
    private String type;
    private String url;
    private String summary;
    private String label;

    public MediaItem()
    {}

    public String getLabel() {
        return label;
    }

    public String getSummary() {
        return summary;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public MediaItem(String type, String url, String summary, String label)
    {
        this.type = type;
        this.url = url;
        this.summary = summary;
        this.label = label;
    }

    /**
     * Builds one item per event photo, but only when the hashtag is exactly "IMAGE" or "VIDEO";
     * otherwise, a null hashtag included, it returns an empty list. Null photos throw when the
     * hashtag matches. So three photos give three items, each sharing the hashtag as type and the
     * event summary.
     */
    public static List<MediaItem> fromEvent(Event event)
    {
        List<MediaItem> items = new ArrayList<>();
        if ("IMAGE".equals(event.getHashtag()) || "VIDEO".equals(event.getHashtag()))
        {
            for (int i=0; i<event.getPhotos().length; i++)
                items.add(new MediaItem(event.getHashtag(), event.getPhotos()[i],
                    event.getSummary(), event.getOrganizer()==null || event.getOrganizer().length()==0 ?
                    event.getTitle() : event.getOrganizer()));
        }
        return items;
    }
}
