/*
 * Parses a text table held in one string and walks through it with a cursor. The first line is a
 * header of semicolon-separated column names, and each later line is one record, so count is the
 * number of lines minus one. Any change through setData or addRecord reparses the whole string and
 * puts the cursor back on the first record. getString then reads columns from whichever record the
 * cursor holds.
 */
package com.galletro.android.wearable.glossydigitalclock;

public class Source {
    private static final String TAG = "Source";

    public String name = "";

    String data = "";
    String[] records = null;
    String[] columns = null;
    String[] curRecord = null;
    int count = 0;
    int position = 0;

    public Source(String name, String data) {
        this.name = name;
        this.data = data;
        initSource();
    }

    void initSource() {
        if (data != null) {
            records = data.split("[\n]");
            // For example, "a;b\n1;2\n3;4" splits into three lines, so count is 2.
            count = records.length - 1;

            columns = records[0].split("[;]");
            if (count > 0) {
                curRecord = records[1].split("[;]");
                position = 1;
            }
        } else {
            count = 0;
            position = 0;
            curRecord = null;
            columns = null;
        }
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }

    public void setData(String data) {
        this.data = data;
        initSource();
    }

    public void addRecord(String record) {
        this.data = this.data + "\n" + record;
        initSource();
    }

    public String getData() {
        return this.data;
    }

    public boolean moveToNext() {
        if (position < count) {
            position++;
            curRecord = records[position].split("[;]");
            return true;
        }
        return false;
    }

    public boolean moveToPrev() {
        // The position can drop to 0, where curRecord becomes the header line split into column
        // names.
        if (position > 0) {
            position--;
            curRecord = records[position].split("[;]");
            return true;
        }
        return false;
    }

    public void moveToFirst() {
        initSource();
        if (count > 0) {
            curRecord = records[1].split("[;]");
            position = 1;
        }
    }

    /**
     * The match ignores case, and the method returns -1 when no header name matches.
     */
    public int getColumnIndex(String columnName) {
        for (int i = 0; i < columns.length; i++) {
            if (columnName.equalsIgnoreCase(columns[i])) {
                return i;
            }
        }
        return -1;
    }

    public String getString(int columnIndex) {
        if (curRecord != null && columnIndex >= 0 && columnIndex < curRecord.length) {
            return curRecord[columnIndex];
        } else {
            return null;
        }
    }

}
