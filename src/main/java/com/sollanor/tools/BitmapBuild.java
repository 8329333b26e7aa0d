/*
 * Plain holder pairing a public int status with a public Bitmap.
 */
package com.sollanor.tools;

import android.graphics.Bitmap;

class BitmapBuild {
    public int status;
    public Bitmap bitmap;

    public BitmapBuild() {
        super();
    }
}
