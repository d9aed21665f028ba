/*
 * Holds a user object and three strings set once by the four-argument constructor; with no
 * setters, its fields never change afterwards. A null getUser tells the footer instance apart from
 * rows built from a user, as long as those rows are given a non-null user.
 */
package app.model2;

import com.parse.ParseObject;

/**
 * One row of a journey's likers: the liker's _User row, kept by reference, with the name, picture
 * URL and username read from it. new JourneyLiker() has every field null and stands for the loading
 * footer.
 */
public class JourneyLiker {

    private ParseObject user;
    private String name, picUrl, username;

    public JourneyLiker() {}

    /**
     * picUrl is null when the user has no profile picture.
     */
    public JourneyLiker(ParseObject user, String name, String picUrl, String username) {
        this.user = user;
        this.name = name;
        this.picUrl = picUrl;
        this.username = username;
    }

    public ParseObject getUser(){return user;}

    public String getName(){return name;}

    public String getPicUrl(){return picUrl;}

    public String getUsername(){return username;}
}
