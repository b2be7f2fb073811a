package com.galletro.android.wearable.glossydigitalclock;

import android.graphics.Canvas;
import android.util.SparseArray;

/**
 * One row template of a Table. Its cells are drawn side by side at the table's curx/cury for the
 * source's current record. Empty or zero styles take the table's, as Table.setRowParamsIfNeed
 * hands them down, and cells take the row's in the same way.
 */
public class Row {
    public int height = 0;
    public boolean header = false;

    public String font = "";
    public String align = "";
    public String color = "";
    public int fontsize = 0;
    public int fontbold = 0;
    public int fontitalic = 0;
    public int uppercase = 0;

    public Table parent = null;
    public SparseArray<Cell> cells = null;

    public Row(int height, boolean header) {
        this.height = height;
        this.header = header;
    }

    /**
     * A cell shows the value of the source column named by its name, or its own text in a header
     * row. curx then moves on by the cell's width: its width attribute (in percent of the table's
     * width when it ends with '%'), or the width of the text it measured when it has none.
     */
    public void drawOnCanvas(Canvas canvas, boolean antialias) {
        if (cells == null) {
            return;
        }
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = cells.get(i);
            setCellParamsIfNeed(cell);
            String value = cell.text;
            if (!header) {
                int column = parent.source.getColumnIndex(cell.name);
                value = column >= 0 ? parent.source.getString(column) : null;
            }
            if (value != null && cell.uppercase != 0) {
                value = value.toUpperCase();
            }
            cell.text = value;

            int startx = parent.curx;
            cell.drawOnCanvas(canvas, 0, antialias);
            if (cell.width.endsWith("%")) {
                parent.curx = startx + parent.width * Integer.parseInt(cell.width.substring(0, cell.width.length() - 1)) / 100;
            } else if (!"".equals(cell.width)) {
                parent.curx = startx + Integer.parseInt(cell.width);
            }
        }
    }

    void setCellParamsIfNeed(Cell cell) {
        cell.tempFolder = parent.tempFolder;
        if (cell.font == null) {
            cell.font = font;
        }
        if ("".equals(cell.align)) {
            cell.align = align;
        }
        // A cell's colour is unset while it is its default, "white".
        if ("white".equals(cell.color)) {
            cell.color = color;
        }
        if (cell.fontsize == 0) {
            cell.fontsize = fontsize;
        }
        if (cell.fontbold == 0) {
            cell.fontbold = fontbold;
        }
        if (cell.fontitalic == 0) {
            cell.fontitalic = fontitalic;
        }
        if (cell.uppercase == 0) {
            cell.uppercase = uppercase;
        }
    }
}
