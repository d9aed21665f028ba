/*
 * Plain holder of four public strings for a card. The constructor's identifier argument is stored
 * in id.
 */
package app.model;

public class CardInfo {
    public String title;

    public CardInfo(String title, String subtitle, String identifier, String imageUrl) {
        this.subtitle = subtitle;
        this.title = title;
        this.id = identifier;
        this.imageUrl = imageUrl;
    }

    public String imageUrl;
    public String id;
    public String subtitle;
}
