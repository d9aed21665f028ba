/*
 * Gathers a user's profile details next to the ParseUser they belong to. Each value, including
 * userId and username, is set on its own, so nothing keeps them in step with the ParseUser object.
 */
package app.model2;

import com.parse.ParseUser;

public class Profile {

    /**
     * Null until setUser is called; no other field is read from it.
     */
    private ParseUser user;
    private String bio, name, avatarUrl, location;

    public void setBio(String bio){
        this.bio = bio;
    }

    public String getBio(){return bio;}

    public void setName(String name){
        this.name = name;
    }

    public String getAvatarUrl(){return avatarUrl;}

    public ParseUser getUser(){
        return user;
    }

    public void setLocation(String location){this.location = location;}

    public String getLocation(){return location;}

    public void setAvatarUrl(String avatarUrl){
        this.avatarUrl = avatarUrl;
    }

    public void setUser(ParseUser user){this.user = user;}

    /**
     * Declared apart from the other strings but set and read in the same plain way.
     */
    private String userId, username;

    /**
     * The name given to setName.
     */
    public String getFullName(){return name;}

    public String getUserId(){return userId;}

    public void setUserId(String userId){this.userId = userId;}

    public String getUsername(){return username;}

    public void setUsername(String username){this.username = username;}
}
