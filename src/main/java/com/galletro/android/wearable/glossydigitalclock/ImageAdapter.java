/*
 * Supplies bitmaps from a SparseArray, keyed by position, as square ImageViews. The view at the
 * selected position gets selectionColor as its background and is remembered as selectedView. Call
 * setImages before showing; setSelection triggers a redraw so highlights are applied again.
 */
package com.galletro.android.wearable.glossydigitalclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;

    private static final String TAG = "ImageAdapter";

    /**
     * -1 matches no position because positions start at 0, so nothing is highlighted at first.
     */
    private int selection=-1;
    private View selectedView = null;

    /**
     * getCount uses size(), so keys should run 0 to size-1. For keys 0, 1 and 3, the count is 3
     * and position 2 gets a null bitmap, which clears the image.
     */
    SparseArray curImages = null;
    SparseArray curImageViews = null;

    /**
     * Size and padding apply only when a new ImageView is built. Recycled views keep the values
     * they were built with.
     */
    public int ScaleWidth = 350;
    public int ScaleHeight = 350;
    public int Padding = 8;
    public int selectionColor = 0;


    public ImageAdapter(Context c) {
        mContext = c;
        curImageViews =new SparseArray();
    }

    public int getCount() {
        return curImages != null ? curImages.size() : 0;
    }

    public void setSelection(int sel){
        selection=sel;
        notifyDataSetChanged();
    }

    public View getSelectedView(){
        return selectedView;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * This does not call notifyDataSetChanged. Set the images before the adapter is attached, or
     * notify after this call.
     */
    public void setImages(SparseArray images){
        curImages = images;
    }

    public View getView(int position) {
        return (View)curImageViews.get(position);
    }
    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG,"getView position="+position+" selection="+selection + " convertView="+convertView);
        ImageView imageView=null;
        if (convertView == null) {  // if it's not recycled, initialize some attributes

            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ScaleWidth, ScaleHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(Padding, Padding, Padding, Padding);

        } else {
            imageView = (ImageView) convertView;
        }


        // selectedView is updated only when the selected position is actually drawn. Right after
        // setSelection it can still hold the previous view until the redraw.
        if (position == selection) {
            selectedView = imageView;
            imageView.setBackgroundColor(selectionColor);
        }else{
            // The reset is needed because a recycled view may still carry the highlight from the
            // selected position.
            imageView.setBackgroundColor(0);
        }

        imageView.setImageBitmap((Bitmap)curImages.get(position));
        return imageView;
    }

}
