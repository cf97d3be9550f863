package com.solvilio.dataman.sdk;

/**
 * A greyscale image of one byte per pixel, row by row, filled in by its user.
 */
final class ImageInfo {

    private final int width;
    private final int height;
    private final byte[] pixels;

    ImageInfo(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new byte[width * height];
    }

    final byte[] getPixels() {
        return pixels;
    }

    final int getWidth() {
        return width;
    }

    final int getHeight() {
        return height;
    }
}
