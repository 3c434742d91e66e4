/*
 * Holds a loader bitmap and a background bitmap in static fields shared across the process; each
 * getter returns whatever was last stored, null until set.
 */
package com.alvarel.sdkone.offerwall;

import android.graphics.Bitmap;

public final class OfferWallBitmaps {
    /**
     * Both fields are public, so code can write them directly without going through the setters.
     */
    public static Bitmap loaderBitmap;
    public static Bitmap backgroundBitmap;

    public static Bitmap getLoaderBitmap() {
        return loaderBitmap;
    }

    public static void setLoaderBitmap(Bitmap bitmap) {
        loaderBitmap = bitmap;
    }

    public static Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public static void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
    }
}
