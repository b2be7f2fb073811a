/*
 * Named item set; FaceConfig.isItemForSet matches item names against its comma-separated namelist.
 */
package com.galletro.android.wearable.glossydigitalclock;

public class ItemsSet {

    public String name = "";
    public String namelist = "";
    boolean visible;
    public ItemsSet() {
        super();
        visible = false;
        name = "";
        namelist = "";

    }
}
