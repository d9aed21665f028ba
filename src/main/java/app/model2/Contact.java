/*
 * Holds one person's contact and profile details as plain mutable strings, filled either all at
 * once through the full constructor or one at a time through setters after the empty constructor.
 */
package app.model2;

public class Contact {
    private String name, phone, email, website, location, bio, avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getWebsite() {
        return website;
    }

    public String getLocation() {
        return location;
    }

    public String getBio() {
        return bio;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Arguments come in a different order from the field declaration: name, email, avatarUrl,
     * location, phone, bio, website. Swapping two of these strings still compiles, so callers must
     * match this order exactly.
     */
    public Contact(String name, String email, String avatarUrl, String location, String phone, String bio, String website){
        this.name = name;
        this.email = email;
        this.avatarUrl = avatarUrl;
        this.location = location;
        this.phone = phone;
        this.bio = bio;
        this.website = website;

    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Leaves every field null until its setter is called.
     */
    public Contact(){

    }
}
