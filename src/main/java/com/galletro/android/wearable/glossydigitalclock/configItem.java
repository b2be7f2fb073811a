/*
 * Holds one settings entry with display defaults and checks whether a candidate value fits its
 * type.
 */
package com.galletro.android.wearable.glossydigitalclock;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class configItem {
    public String value = null;
    public String color = "#ffffffff";
    public String bgcolor = "#ff494949";
    public String padding = "10";
    public String align = "left";
    public int id = 0;
    public int maxlen = 0;
    public String displayname;
    public String title;
    public String type;
    public String items;
    public String displayitems;
    public String colorsitems;
    public String valuecolor;
    public String command;

    private static final String HEX_PATTERN = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";

    private Pattern pattern;
    private Matcher matcher;


    /**
     * type must be set first; an unknown type gives false.
     */
    public boolean validate(String hex) {
        if (hex == null)
            return false;

        switch (type.toLowerCase()) {
            case "radio":
            case "button":
            case "header":
            case "text":
                return true;
            case "list":
            case "image-list":
            case "color-list":
                // Entries are compared as split, without trimming, and case is ignored.
                String[] items_temp = items.split(",");
                for (int i = 0; i <items_temp.length; i++) {
                    if (items_temp[i].equalsIgnoreCase(hex))
                        return true;

                }
                return false;
            case "checkbox":
                if (hex.equalsIgnoreCase("checked") ||
                        hex.equalsIgnoreCase("unchecked"))
                return true;
                return false;
            case "color":
                if (hex.length() > 2)
                    return true;
                // short color values are checked as numbers
            case "number":
                // Accepts an optional minus sign and optional decimals, e.g. "-3" and "2.5", but
                // not ".5" or "1e3".
                return hex.matches("-?\\d+(\\.\\d+)?");
        }
        return false;
    }
}
