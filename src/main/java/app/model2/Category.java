/*
 * Holds three strings set once by the constructor and read only through getters, so a Category's
 * fields never change after it is made. getName and getTitle return the same field.
 */
package app.model2;

/**
 * A music category (a "MusicCategory" row): its objectId, its name and the URL of its cover
 * picture. The name is both the row's title and the category that MusicActivity looks up.
 */
public class Category {

    private String id, name, imageUrl;

    public Category(String id, String name, String imageUrl, int count) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getId(){return id;}

    public String getName(){return name;}

    /**
     * The text shown for the category: its name.
     */
    public String getTitle(){return name;}

    public String getImageUrl(){return imageUrl;}
}
