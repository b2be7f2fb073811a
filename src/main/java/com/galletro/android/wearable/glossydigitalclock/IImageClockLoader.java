package com.galletro.android.wearable.glossydigitalclock;

import android.graphics.Bitmap;

/**
 * Looks up clock files and images by filename. ImageListAdapter calls isFileExist before getImage.
 */
interface IImageClockLoader {
    byte[] getFile(String filename); // returns the file contents
    Bitmap getImage(String filename); // returns the image
    Bitmap getImage(String filename, int width); // returns the image
    boolean isFileExist(String filename); // whether the file exists
    byte[] getXMLConfig(); // returns the xml config
}
