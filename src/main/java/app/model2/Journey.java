/*
 * Holds a journey's text, timing, sharing and publication data as a bean that can be written with
 * Java serialization. Its visibility field starts at SELF and is read and replaced through
 * getVisibility and setVisibility. The same object also serves as a profile header through a
 * second group of fields. Nothing here checks that endTime follows startTime or keeps the two uses
 * apart; callers decide which fields they fill.
 */
package app.model2;

import java.io.Serializable;

public class Journey implements Serializable{
    private String journeyId;
    private String title;
    private String description;
    private long startTime;
    private long endTime;
    private String coverUrl;
    private String location;
    /**
     * Stored and returned as given; no format is checked on the slug.
     */
    private String slug;
    private String shareUrl;
    private String caption;
    /**
     * Kept apart from startTime and endTime and changed only through setCreatedTime.
     */
    private long createdTime;

    public void setStartTime(long start){startTime = start;}
    public void setEndTime(long end){endTime = end;}
    public long getStartTime(){return startTime;}
    public long getEndTime(){return endTime;}
    public String getLocation(){return this.location;}
    public void setTitle(String title){this.title = title;}
    public String getTitle(){return this.title;}
    public void setDescription(String des){this.description = des;}
    /**
     * Defaults to SELF until setVisibility is called.
     */
    private Visibility visibility = Visibility.SELF;
    public Journey.Visibility getVisibility(){return this.visibility;}
    public String getDescription(){return this.description;}
    private String hashtags;

    /**
     * Starts false; only setPublished changes it.
     */
    private boolean published;

    public String getJourneyId(){return this.journeyId;}
    public boolean isPublished(){return published;}

    public void setVisibility(Journey.Visibility v){this.visibility = v;}
    /**
     * The note on getConnectionId ties the FRIENDS value to a Connection id, so code that sets
     * FRIENDS is expected to fill connectionId as well.
     */
    public enum Visibility {SELF, FRIENDS, NOTFRIEND, PENDING}

    public String getHashtags() {
        return hashtags;
    }

    public void setHashtags(String hashtags) {
        this.hashtags = hashtags;
    }

    public void setShareUrl(String url){
        this.shareUrl = url;
    }

    public void setCoverUrl(String url){
        this.coverUrl = url;
    }

    public void setLocation(String location){
        this.location = location;
    }

    public String getSlug(){
        return slug;
    }

    public void setSlug(String slug){
        this.slug = slug;
    }
    public void setJourneyId(String id){
        this.journeyId = id;
    }

    public void setPublished(boolean published){
        this.published = published;
    }

    public void setCreatedTime(long creationTime) {this.createdTime = creationTime;}

    public long getCreatedTime(){return createdTime;}

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    // As a profile header (ProfileActivity, ProfileAdapter): journeyId holds the user's objectId,
    // title the full name and description the username; these hold the rest of the profile.
    private String bio;
    private String gender;
    private String profilePicUrl;
    private String connectionId;
    private boolean premium;
    /**
     * These counts start at 0 and are plain stored values; nothing in this class updates them.
     */
    private int followerCount;
    private int followingCount;
    private int journeyCount;

    public String getBio(){return bio;}
    public void setBio(String bio){this.bio = bio;}
    public String getGender(){return gender;}
    public void setGender(String gender){this.gender = gender;}
    public String getProfilePicUrl(){return profilePicUrl;}
    public void setProfilePicUrl(String url){this.profilePicUrl = url;}
    /**
     * The id of the viewer's Connection to this user; set only for FRIENDS.
     */
    public String getConnectionId(){return connectionId;}
    public void setConnectionId(String id){this.connectionId = id;}
    public boolean isPremium(){return premium;}
    public void setPremium(boolean premium){this.premium = premium;}
    public int getFollowerCount(){return followerCount;}
    public void setFollowerCount(int count){this.followerCount = count;}
    public int getFollowingCount(){return followingCount;}
    public void setFollowingCount(int count){this.followingCount = count;}
    public int getJourneyCount(){return journeyCount;}
    public void setJourneyCount(int count){this.journeyCount = count;}

}
