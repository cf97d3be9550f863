/*
 * Holds one result's id, raw image bytes and image graphics text, filled through setters and read
 * through getters.
 */
package com.solvilio.dataman.sdk;

final class GraphicalResult {

    public final int getID() {
        return id;
    }

    public final byte[] getImageData() {
        return imageData;
    }

    public final String getImageGraphicsData() {
        return imageGraphicsData;
    }

    private int id;
    private byte[] imageData;
    private String imageGraphicsData;

    /**
     * Starts with id 0, null image bytes and empty graphics text, so getImageData can return null.
     */
    GraphicalResult() {
        id = 0;
        imageData = null;
        imageGraphicsData = "";
    }

    public final void setID(int new_id) {
        this.id = new_id;
    }

    /**
     * Stores the given array reference without copying it.
     */
    public final void setImageData(byte[] new_image_data) {
        this.imageData = new_image_data;
    }

    public final void setImageGraphicsData(String new_image_graphics_data) {
        this.imageGraphicsData = new_image_graphics_data;
    }
}
