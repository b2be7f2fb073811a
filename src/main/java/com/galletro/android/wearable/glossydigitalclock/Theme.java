/*
 * Holds a theme's name and its sets text, both empty by default.
 */
package com.galletro.android.wearable.glossydigitalclock;

public class Theme {
    public String name = "";
    public String sets = "";

}
