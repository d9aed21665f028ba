/*
 * Serializable holder for an announcement's text parts (subject, header, body, footer, link), its
 * audience, an owner ParseObject, a list of string items and two flags. All state is plain fields
 * read and written through getters and setters. Nothing is derived or checked.
 */
package app.model2;

import com.parse.ParseObject;

import java.io.Serializable;
import java.util.ArrayList;

public class Announcement implements Serializable {

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getHeader() {
        return header;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }

    public ParseObject getOwner() {
        return owner;
    }

    public String getAudience() {
        return audience;
    }

    private String audience;

    public void setLink(String link) {
        this.link = link;
    }

    public String getFooter() {
        return footer;
    }

    public String getLink() {
        return link;
    }

    public void setOwner(ParseObject owner) {
        this.owner = owner;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    private ParseObject owner;
    private String subject;
    private String header;
    private String body;
    private String footer;
    /**
     * enabled and pinned start false until their setters are called.
     */
    private boolean enabled;
    private boolean pinned;
    private String link;
    /**
     * items has no initializer, so getItems returns null until setItems is called. The list passed
     * in is stored, not copied, so changes to it later show through getItems.
     */
    private ArrayList<String> items;

    public ArrayList<String> getItems() {
        return items;
    }
}
