package app.model;

/**
 * url is final and stored without validation; null is accepted.
 */
public class MediaUrl {

    public MediaUrl(String url) {
        this.url = url;
    }


    public final String url;
}
