/*
 * Shows a list of colors, one row per entry: getView inflates the coloritem layout and sets the
 * label from textsarray. It fills the circle with the color string at the same position and paints
 * the row and circle behind it with bgColor. setBgColor changes only that shared background.
 */
package com.galletro.android.wearable.glossydigitalclock;

import android.content.Context;
import android.graphics.Color;
import android.support.wearable.view.CircledImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Each row pairs colorsarray and textsarray by position. The count comes from colorsarray, so
 * textsarray must be at least as long.
 */
public class ColorListAdapter extends BaseAdapter {
    private final Context context;
    ArrayList<String> colorsarray = new ArrayList<String>();
    ArrayList<String>  textsarray = new ArrayList<String>();
    /**
     * Read afresh on every getView call, so a new value from setBgColor appears only on rows built
     * after it. It stays 0, fully transparent, until set.
     */
    int bgColor;

    public ColorListAdapter(Context context, ArrayList<String> values, ArrayList<String> texts) {
        this.context = context;
        this.colorsarray = values;
        this.textsarray = texts;
    }

    @Override
    public int getCount() {
        return colorsarray.size();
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

        // A new row is inflated on every call and convertView is ignored, so no row keeps a label
        // or color from an earlier position.
        View view = View.inflate(context, R.layout.coloritem, null);

        view.setBackgroundColor(bgColor);

        TextView colorText = (TextView) view.findViewById(R.id.text);

        CircledImageView circle = (CircledImageView) view.findViewById(R.id.circle);
        colorText.setText(getItem(position));
        circle.setBackgroundColor(bgColor);
        // Color.parseColor takes strings such as "#FF0000" or "#80FF0000". A string it does not
        // recognise throws IllegalArgumentException here, while the list is being drawn.
        circle.setCircleColor(Color.parseColor(colorsarray.get(position)));

        return view;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
