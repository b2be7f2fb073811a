/*
 * Draws a data source as stacked text rows on a canvas, starting at the table's left and top. Each
 * drawn record uses a row template, cycling through the templates in order. Before a row draws
 * itself, any blank style fields in its template are filled from the table's defaults. The fields
 * curx and cury track the drawing position, and cury moves down by each row's height.
 */
package com.galletro.android.wearable.glossydigitalclock;

import android.graphics.Canvas;
import android.util.SparseArray;

import java.io.File;

public class Table {
    private static final String TAG = "Table";

    // main
    public String name = "";
    public FaceConfig config = null;
    public SparseArray<Row> rows = null;
    public int maxrows = 0;
    public Source source = null;
    public String sourcename = null;

    // table styles
    public String font = "Arial";
    public int fontsize = 10;
    public int fontbold = 0;
    public int fontitalic = 0;
    public int uppercase = 0;
    public String align = "LEFT";
    public String color = "white";

    // layout
    public int top = 0;
    public int left = 0;
    public int width = 0;
    public int height = 0;

    // canvas pointers
    public int curx = 0;
    public int cury = 0;

    public IImageClockLoader ziploader = null;
    public File tempFolder = null;

    public Table(String name, String sourcename, IImageClockLoader zip, File tempFolder) {
        this.name = name;
        this.sourcename = sourcename;
        this.ziploader = zip;
        this.tempFolder = tempFolder;
        rows = new SparseArray();
    }

    public void drawOnCanvas(Canvas canvas, boolean antialias) {
        if (canvas == null ||
                source == null ||
                source.getData() == null ||
                source.getData().equalsIgnoreCase("")) {
            return;
        }

        int startX = this.left;
        int startY = this.top;
        curx = startX;
        cury = startY;

        source.moveToFirst();

        // Draws all records, or only maxrows of them when maxrows is positive and smaller; for
        // example, count 5 and maxrows 3 draws 3 rows.
        int maxval = source.count;

        if (maxrows > 0 && source.count > maxrows) {
            maxval = maxrows;
        }

        if (rows != null) {
            for (int i = 0; i < maxval; i++) {
                // With two templates, records 0, 1 and 2 use templates 0, 1 and 0.
                Row row = rows.get(i % rows.size());

                setRowParamsIfNeed(row);
                row.drawOnCanvas(canvas, antialias);

                // Moves the source cursor to the next record before the next row is drawn.
                source.moveToNext();

                curx = startX;
                cury += row.height;

            }
        }
    }

    void setRowParamsIfNeed(Row row) {
        // Defaults are written into the row itself, so a field filled here stays set on later
        // draws; an empty string or zero counts as unset.
        if ("".equals(row.font)) {
            row.font = font;
        }
        if ("".equals(row.align)) {
            row.align = align;
        }
        if ("".equals(row.color)) {
            row.color = color;
        }
        if (row.fontsize == 0) {
            row.fontsize = fontsize;
        }
        if (row.fontbold == 0) {
            row.fontbold = fontbold;
        }
        if (row.fontitalic == 0) {
            row.fontitalic = fontitalic;
        }
        if (row.uppercase == 0) {
            row.uppercase = uppercase;
        }
    }

    public void setSource(Source source) {
        this.source = source;
        this.source.moveToFirst();
    }

}
