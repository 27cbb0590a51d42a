/*
 * Offers only DEFAULT, with no Builder as in xUtils3.
 */
package org.xutils.image;

/**
 * Stand-in for xUtils3's ImageOptions: only the default options are used.
 */
public class ImageOptions {
    public static final ImageOptions DEFAULT = new ImageOptions();

    private ImageOptions() {
    }
}
