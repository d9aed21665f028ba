/*
 * Holds one notice entry: title, subtitle, URL, a count, an unread flag, a recipient list and the
 * ParseObject of its thread.
 */
package app.model2;

import com.parse.ParseObject;

import java.util.ArrayList;

public class Notice {

    private String title;

    private String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

    public ParseObject getThread() {
        return thread;
    }

    private ParseObject thread;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public boolean isUnread() {
        return unread;
    }

    /**
     * count and unread can change after construction through their setters; the texts, URL and
     * recipients cannot.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    private String url;

    private int count;

    private ArrayList<String> recipients;

    private boolean unread = false;

    /**
     * Sets every field except thread, which stays null until setThread is called. The recipients
     * list is stored, not copied.
     */
    public Notice(String title, String subtitle, String url, int count, boolean unread, ArrayList<String> recipients)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
        this.count = count;
        this.recipients = recipients;
        this.unread = unread;
    }

    public void setThread(ParseObject thread) {
        this.thread = thread;
    }
}
