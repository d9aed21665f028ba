// Stand-in for esafirm's com.esafirm.imagepicker.model.Image (the image picker is not served by any
// registry): a picked image, told apart by its file path.
package com.esafirm.imagepicker.model;

public class Image {

    private final long id;
    private final String name;
    private final String path;

    public Image(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** @return the image's file path. */
    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Image && path != null && path.equalsIgnoreCase(((Image) o).path);
    }

    @Override
    public int hashCode() {
        return path != null ? path.toLowerCase().hashCode() : 0;
    }
}
