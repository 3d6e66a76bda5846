/*
 * Scales a bitmap down so its pixel count comes to about maxPicture while keeping its aspect
 * ratio; both methods compute this the same way.
 */
package com.quaneno.app;

import android.graphics.Bitmap;
import android.util.Log;

public class ImageResizer {

    /**
     * The area ratio uses integer division, so a ratio below 2 floors to 1 and the original is
     * returned. Its square root divides each side: a 4000x3000 image with maxPicture 3,000,000
     * gives ratio 4, kf 2 and 2000x1500. maxPicture must be nonzero.
     */
    public static Bitmap generateThumb(Bitmap original, int maxPicture) {

        int height = original.getHeight();
        int width = original.getWidth();
        double maxOnePicture = height * width / maxPicture;

        if (maxOnePicture <= 1) return original;

        double kf = Math.sqrt(maxOnePicture);
        Log.d("mylog", "Ratio: " + kf);
        int newHeight = (int) Math.round(height / kf);

        return Bitmap.createScaledBitmap(original, (int) Math.round(width / kf), newHeight, true);
    }


    public static  Bitmap reduceBitmapSize(Bitmap original, int maxPicture) {

            int height = original.getHeight();
            int width = original.getWidth();
            double maxOnePicture = height * width / maxPicture;

            if (maxOnePicture <= 1) return original;

            double kf = Math.sqrt(maxOnePicture);
            Log.d("mylog", "Ratio: " + kf);
            int newHeight = (int) Math.round(height / kf);

            return Bitmap.createScaledBitmap(original, (int) Math.round(width / kf), newHeight, true);
        }




}
