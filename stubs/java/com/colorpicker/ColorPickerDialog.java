package com.colorpicker;

// Stand-in (stubs/) for the colour picker dialog that the companion opens, which no registry
// serves: a list of colour swatches, the initial colour first and checked; choosing one hands its
// ARGB value to the listener and closes the dialog.

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ColorPickerDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private static final int[] PALETTE = {
            0xffffffff, 0xffc0c0c0, 0xff808080, 0xff000000, 0xffff0000, 0xffff8000,
            0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0080ff, 0xff0000ff, 0xffff00ff,
    };

    private final AlertDialog dialog;

    public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        final Integer[] colors = new Integer[PALETTE.length + 1];
        colors[0] = initialColor;
        int count = 1;
        for (int color : PALETTE) {
            if (color != initialColor) {
                colors[count++] = color;
            }
        }
        ArrayAdapter<Integer> swatches = new ArrayAdapter<Integer>(context,
                android.R.layout.simple_list_item_single_choice, java.util.Arrays.copyOf(colors, count)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                int color = getItem(position);
                view.setText(String.format("#%08x", color));
                view.setBackgroundColor(color);
                view.setTextColor(Color.red(color) + Color.green(color) + Color.blue(color) > 384
                        ? Color.BLACK : Color.WHITE);
                return view;
            }
        };
        dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(swatches, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onColorSelected(colors[which]);
                        d.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
