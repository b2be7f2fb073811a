/*
 * Shows rows of a label and an icon. The label comes from textsarray, and the icon is loaded by
 * file name from imagesarray through the shared DigitalWatchUtil.ClockImageloader. A file the
 * loader reports missing leaves the layout's own icon in place.
 */
package com.galletro.android.wearable.glossydigitalclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Each row pairs imagesarray and textsarray by position. The count comes from imagesarray, so
 * textsarray must be at least as long.
 */
public class ImageListAdapter extends BaseAdapter {
    private final Context context;
    ArrayList<String> imagesarray = new ArrayList<String>();
    ArrayList<String>  textsarray = new ArrayList<String>();

    public ImageListAdapter(Context context, ArrayList<String> images, ArrayList<String> texts) {
        this.context = context;
        this.imagesarray = images;
        this.textsarray = texts;
    }

    @Override
    public int getCount() {
        return imagesarray.size();
    }

    @Override
    public String getItem(int position) {
        return textsarray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflating a new row every time, without reusing convertView, means a row with a missing
        // file cannot show an image left over from another position.
        View view = View.inflate(context, R.layout.imageitem, null);

        TextView colorText = (TextView) view.findViewById(R.id.text);
        ImageView circle = (ImageView) view.findViewById(R.id.icon);
        colorText.setText(getItem(position));

        String imagedata = imagesarray.get(position);

        // The existence check comes first, so getImage is called only for files the loader
        // reports. ClockImageloader must already be non-null here.
        if( DigitalWatchUtil.ClockImageloader.isFileExist(imagedata) ) {
            Bitmap bmp = DigitalWatchUtil.ClockImageloader.getImage(imagedata);

            // This wraps the loaded bitmap, unchanged, as the drawable for the icon view.
            Drawable image = new BitmapDrawable(bmp);
            circle.setImageDrawable(image);
        }

        return view;
    }
}
