// Stand-in for esafirm's com.esafirm.imagepicker.model.Image (the image picker is not served by any
// registry): a picked image, with its name and file path.
package com.esafirm.imagepicker.model;

public class Image {

    private final String name;
    private final String path;

    /**
     * The id is dropped in this stub, unlike the library's Image, which keeps it for getId().
     */
    public Image(long id, String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /** @return the image's file path. */
    public String getPath() {
        return path;
    }
}
