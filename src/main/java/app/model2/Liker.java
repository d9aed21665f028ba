/*
 * Stores four strings set once by the constructor and read only through getters, so a Liker's
 * fields never change after it is made. Every getter returns null on the footer instance.
 */
package app.model2;

/**
 * One row of a followers, following or likers list. A Liker made with new Liker() has every field
 * null and stands for the list's loading footer.
 */
public class Liker {

    private String userId, name, username, avatarUrl;

    public Liker() {}

    /**
     * avatarUrl is null when the user has no profile picture.
     */
    public Liker(String userId, String name, String username, String avatarUrl) {
        this.userId = userId;
        this.name = name;
        this.username = username;
        this.avatarUrl = avatarUrl;
    }

    public String getUserId(){return userId;}

    public String getName(){return name;}

    public String getUsername(){return username;}

    public String getAvatarUrl(){return avatarUrl;}
}
