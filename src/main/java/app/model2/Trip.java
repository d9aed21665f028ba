/*
 * Holds one trip: title, description, location, a name, start and end times, a date, tags, draft
 * and public flags, and the backing ParseObject. Every field is set through a setter after the
 * implicit no-argument constructor; nothing is derived from other fields.
 */
package app.model2;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;

public class Trip {
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * isPublic reads the publicTrip field, which setPublic writes.
     */
    public boolean isPublic() {
        return publicTrip;
    }

    public boolean isDraft() {
        return draft;
    }

    /**
     * parseObject is null until setParseObject is called.
     */
    private ParseObject parseObject;

    private String title;

    private String description;

    private String location;

    /**
     * startTime and endTime default to 0, so an unset time reads as 0.
     */
    private long startTime = 0;

    private long endTime = 0;

    /**
     * draft and publicTrip both default to false.
     */
    private boolean draft = false;

    private boolean publicTrip = false;

    public ParseObject getParseObject() {
        return parseObject;
    }

    public String getName() {
        return name;
    }

    private String name;

    public void setDate(Date date) {
        this.date = date;
    }

    private Date date;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPublic(boolean publicTrip) {
        this.publicTrip = publicTrip;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public void setName(String name) {
        this.name = name;
    }

    private ArrayList<String> tags;

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setParseObject(ParseObject parseObject) {
        this.parseObject = parseObject;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
