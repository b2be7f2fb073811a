/*
 * Holds the state of one watch face: its shape and scale, stopwatch, countdown and alarm fields,
 * named data sources and tables, and the list of drawable items with the filters that select them.
 * Each item query walks Items in key order and keeps an item only when its shape equals clockShape
 * or is ANY_CLOCK, then adds its own checks on type, ambient mode, group, theme, set, visibility
 * or hit area. The theme and set checks read the static current theme name and theme set from
 * DigitalWatchFaceUtil, so those must be set before the queries that use them. The constructor
 * creates Items and the script arrays; setSource and clearSource create Sources on first use.
 */
package com.galletro.android.wearable.glossydigitalclock;

import android.util.Log;
import android.util.SparseArray;

import java.util.Calendar;
import java.util.TimeZone;

public class FaceConfig {
    private static final String TAG = "FaceConfig";
    public enum CLOCK_TYPE {DIGITAL_CLOCK, ANALOG_CLOCK};
    public enum CLOCK_SHAPE {SQUARE_CLOCK,ROUND_CLOCK,ANY_CLOCK};
    public enum TIMER_MODE {RUNNNING,PAUSED};
    public enum BACKTIMER_MODE {RUNNNING,STOPPED};
    public TIMER_MODE timer_state = TIMER_MODE.PAUSED;
    public int timer_hours = 0;
    public int timer_mins = 0;
    public int timer_secs = 0;
    public int timer_msecs = 0;

    public int timer_lastlap_hours = 0;
    public int timer_lastlap_mins = 0;
    public int timer_lastlap_secs = 0;
    public int timer_lastlap_msecs = 0;

    public int timer_cur_msecs = 0;
    public long timer_prev_msecs = 0;

    public BACKTIMER_MODE backtimer_state = BACKTIMER_MODE.STOPPED;
    public int backtimer_hours = 0;
    public int backtimer_mins = 0;
    public int backtimer_secs = 0;

    public int alarm_hours = 0;
    public int alarm_mins = 0;
    public int alarm_secs = 0;
    public long alarmms = 0;

    public int secondtz_offset_mins = 0;

    /**
     * Keys here and in the other arrays filled by append are 0..size-1 with no gaps, which is why
     * the loops can pass an index to get(), which takes a key.
     */
    SparseArray Options = null;
    SparseArray Items;
    SparseArray<String> Scripts;
    SparseArray<String> Script_names;
    SparseArray Script_args;
    /**
     * Created on the first setSource or clearSource call; until then lookups return -1 or null.
     */
    public SparseArray Sources = null;
    /**
     * Starts null, so tableExists returns -1 and getTable returns null until something assigns it.
     */
    public SparseArray<Table> Tables = null;
    public SparseArray Themes = null;

    public String version = null;

    CLOCK_TYPE clockType;
    public CLOCK_SHAPE clockShape = CLOCK_SHAPE.ROUND_CLOCK;
    /**
     * Starts at 1.0, the default scale factor.
     */
    public Float scaleCoeff = 1.0f;
    public int sideWidth = 320;
    public int canvasSideWidth = 0;

    public boolean mode_12h = false;
    public boolean smooth_second = false;
    public boolean showactive = false;

    /**
     * The option string is split on commas with no trimming, so "a, b" stores "a" and " b" under
     * keys 0 and 1.
     */
    public FaceConfig(String clockType, String optionsList, Theme[] themesList) {
        this.clockType = stringToType(clockType);
        if (optionsList != null) {
            String[] opts = optionsList.split(",");
            Options = new SparseArray();
            for (int i = 0; i<opts.length;i++) {
                Options.append(i,opts[i]);
            }
        }
        if (themesList != null) {
            Themes = new SparseArray();
            for (int i = 0; i<themesList.length;i++) {
                Themes.append(i,themesList[i]);
            }
        }
        Items = new SparseArray();
        Scripts = new SparseArray();
        Script_names = new SparseArray();
        Script_args = new SparseArray();

        // Stores how many minutes the zero-offset zone is ahead of the device zone. For a device
        // at UTC+3 this is (0 - 10800000) / 60000 = -180. It is computed once at construction, so
        // a later daylight-saving change or zone switch is not reflected.
        TimeZone tz = TimeZone.getDefault();
        long currentTime = System.currentTimeMillis();
        int curtzOffset = tz.getOffset(currentTime);
        // "GMT00:00" resolves to a zone with zero offset, so secondtzOffset is always 0 here.
        TimeZone second_tz = TimeZone.getTimeZone("GMT00:00");
        int secondtzOffset = second_tz.getOffset(currentTime);
        secondtz_offset_mins = (secondtzOffset-curtzOffset) / 60000;

    }
    /**
     * Names are matched without regard to case, so "Weather" and "weather" update the same entry.
     * A new source is appended with key Sources.size(), which keeps the keys gap-free.
     */
    public void setSource(String name, String data){
        Log.d(TAG,"setSource:"+name+"="+data);
        if (Sources == null) Sources = new SparseArray();
        int idx = sourceExists(name);
        if (idx < 0) {
            Source s = new Source(name, data);
            Sources.append(Sources.size(),s);
        } else {
            Source S = (Source) Sources.get(idx);
            S.setData(data);
            // The same object is stored back at the same index, so the position of the source does
            // not change.
            Sources.setValueAt(idx,S);
        }
    }

    /**
     * Clearing keeps the entry and only sets its data to null, so source indexes stay the same and
     * getSource still finds the name. An unknown name does nothing.
     */
    public void clearSource(String name) {
        if (Sources == null) Sources = new SparseArray();
        int idx = sourceExists(name);
        if (idx >= 0) {
            Source S = (Source) Sources.get(idx);
            S.setData(null);
            Sources.setValueAt(idx,S);
        }
    }

    /**
     * Returns the first source whose name matches without regard to case, or null when there is
     * none or Sources was never created.
     */
    public Source getSource(String name) {
        int idx = sourceExists(name);
        if (idx >= 0) {
            return (Source) Sources.get(idx);
        }
        return null;
    }

    public Table getTable(String name) {
        int idx = tableExists(name);
        if (idx >= 0) {
            return Tables.get(idx);
        }
        return null;
    }

    /**
     * Returns the index of the first table whose name matches without regard to case, or -1.
     */
    public int tableExists(String name) {
        if (Tables != null) {
            for (int i = 0; i < Tables.size(); i++) {
                Table t = Tables.get(i);
                if (t.name.equalsIgnoreCase(name)) {
                    return i;
                }
            }
        }
        return -1;
    }


    public int sourceExists(String name) {
        if (Sources != null) {
            for (int i = 0; i < Sources.size(); i++) {
                Source s = (Source) Sources.get(i);
                if (s.name.equalsIgnoreCase(name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Selects items of one type for the given ambient mode and the current shape, without checking
     * theme, set or hidden. The result is re-keyed from 0, so three matches at keys 2, 5 and 9
     * come back at keys 0, 1 and 2.
     */
    public SparseArray getItemsById(Item.ITEM_TYPE item_type, boolean forAmbient) {
        SparseArray s_items = new SparseArray();
        Item c_item;

        for (int i = 0; i < Items.size(); i++) {
            c_item = (Item) Items.get(i);
            Item.ITEM_TYPE i_type = c_item.getType();
            boolean isAmbient = c_item.isAmbient();
            if (
                    (i_type == item_type)
                    &&(isAmbient == forAmbient)
                    &&(
                    (clockShape == c_item.getShape())||
                            (c_item.getShape() == CLOCK_SHAPE.ANY_CLOCK)
                    )

                    ) {
                s_items.append(s_items.size(), c_item);
            }
        }
        return s_items;
    }

    /**
     * Counts every matching item whatever its ambient mode, unlike the other queries, but it also
     * requires the current theme and a non-hidden item.
     */
    public int getVisibleItemsCountById(Item.ITEM_TYPE item_type) {
        int count = 0;
        Item c_item;

        for (int i = 0; i < Items.size(); i++) {
            c_item = (Item) Items.get(i);
            Item.ITEM_TYPE i_type = c_item.getType();
            if (
                    (i_type == item_type)
                    &&(
                            (clockShape == c_item.getShape())||
                                    (c_item.getShape() == CLOCK_SHAPE.ANY_CLOCK)
                    )
                    &&(isItemForTheme(c_item,DigitalWatchFaceUtil.currentThemeName))
                    &&(!c_item.isHidden())
                    ) {
                count++;
            }
        }
        return count;
    }


    /**
     * Returns the first item in key order whose name matches without regard to case for this
     * ambient mode and shape. Theme, set and hidden are not checked.
     */
    public Item getItem(String name, boolean forAmbient) {
        Item c_item;

        for (int i = 0; i < Items.size(); i++) {
            c_item = (Item) Items.get(i);
            boolean isAmbient = c_item.isAmbient();
            if (
                    (c_item.name.equalsIgnoreCase(name))
                    &&(isAmbient == forAmbient)
                    &&(
                            (clockShape == c_item.getShape())||
                                    (c_item.getShape() == CLOCK_SHAPE.ANY_CLOCK)
                    )
                    ) {
                return c_item;
            }
        }
        return null;
    }
    /**
     * An item joins the result when any of its comma-separated group names equals groupName,
     * ignoring case. The result is re-keyed from 0 in the order found.
     */
    public SparseArray getGroup(String groupName, boolean forAmbient) {
        Item c_item;
        SparseArray group = new SparseArray();

        for (int i = 0; i < Items.size(); i++) {
            c_item = (Item) Items.get(i);
            boolean isAmbient = c_item.isAmbient();
            if (
                    (isItemForGroup(c_item,groupName))
                            &&(isAmbient == forAmbient)
                            &&(
                            (clockShape == c_item.getShape())||
                                    (c_item.getShape() == CLOCK_SHAPE.ANY_CLOCK)
                    )
                    ) {
                group.append(group.size(), c_item);
            }
        }
        return group;
    }
    private boolean isItemForGroup(Item item, String group) {
        // The pieces are not trimmed, so a group string "a, b" gives " b", which does not match
        // "b".
        String[] groupnames = item.group.split(",");

        for (int i=0;i<groupnames.length;i++)
            if (group.equalsIgnoreCase(groupnames[i]))
                return true;

        return false;
    }

    /**
     * key must be present in Items, because the result of get() is used without a null check.
     * Returns null when the item is hidden or fails the theme, set, ambient or shape check.
     */
    public Item getItem(int key, boolean forAmbient) {
        Item c_item;
        c_item = (Item) Items.get(key);
        if (!c_item.isHidden()) {
            boolean isAmbient = c_item.isAmbient();
            if ((isItemForTheme(c_item,DigitalWatchFaceUtil.currentThemeName))
                    &&(isItemForSet(c_item))
                    &&(isAmbient == forAmbient)
                    &&(
                            (clockShape == c_item.getShape())||
                                    (c_item.getShape() == CLOCK_SHAPE.ANY_CLOCK)
                    )
                    ) {
                return c_item;
            }
        }
        return null;
    }

    private boolean isItemForSet(Item item) {
        // When no theme set is current, or the item has an empty name, the item passes. Otherwise
        // its name must appear in the set's comma-separated namelist, ignoring case.
        if ((DigitalWatchFaceUtil.currentThemeSet==null)||("".equals(item.name))) return true;
        String[] setnames = DigitalWatchFaceUtil.currentThemeSet.namelist.split(",");
        for (int i=0;i<setnames.length;i++)
            if (setnames[i].equalsIgnoreCase(item.name))
                return true;
       return false;
    }


    /**
     * The item must first match the current shape. Then its theme of "any" matches every theme, a
     * comma list matches any entry, and a single name must be equal; all comparisons ignore case.
     * Example: an item theme "night,day" with theme "DAY" returns true, and with "dusk" it returns
     * false.
     */
    public boolean isItemForTheme(Item item, String theme) {
        if ((clockShape == item.getShape())||(item.getShape() == CLOCK_SHAPE.ANY_CLOCK)){
            if (item.theme.equalsIgnoreCase("any")) return true;
            if (item.theme.contains(",")) {
                String[] themes = item.theme.split(",");
                for (int i=0;i<themes.length;i++)
                    if (themes[i].equalsIgnoreCase(theme))return true;
            } else {
                if (theme.equalsIgnoreCase(item.theme)) return true;
            }
        }
        return false;
     }


    public SparseArray getItems() {
        return Items;
    }

    /**
     * The given array replaces the list with no copy. Its keys must be 0..size-1 with no gaps for
     * the index loops in this class to reach every item.
     */
    public void setItems(SparseArray items) {
        Items = items;
    }

       /**
        * Returns true when any loaded theme has this name, ignoring case; returns false when no
        * themes were given.
        */
       public boolean isValidTheme(String themeName) {
        Theme theme;
        if (Themes != null) {
            for (int i = 0; i < Themes.size(); i++) {
                theme = (Theme) Themes.get(i);
                if (theme.name.equalsIgnoreCase(themeName) )
                    return true;
            }
        }
        return false;
    }

    /**
     * The next free key is Items.size(), which keeps keys gap-free only while nothing else writes
     * keys past the end.
     */
    public void addItem(Item item) {
        Items.append(Items.size(),item);
    }
    /**
     * Any string other than "ANALOG_CLOCK" (ignoring case) gives DIGITAL_CLOCK. strType must not
     * be null, because a method is called on it.
     */
    CLOCK_TYPE stringToType(String strType) {
        CLOCK_TYPE result = CLOCK_TYPE.DIGITAL_CLOCK;
        if (strType.equalsIgnoreCase("ANALOG_CLOCK")) result = CLOCK_TYPE.ANALOG_CLOCK;
        return result;
    }
    public Item.ITEM_TYPE itemStringToType(String strType) {
        // Maps a type name to its enum value, ignoring case. A name not in the chain gives
        // UNKNOWNTYPE. Each test is an exact equality, so "DAY" and "DAY_MAJOR" do not clash and
        // the order of the tests does not matter.
        Item.ITEM_TYPE result = Item.ITEM_TYPE.UNKNOWNTYPE;
        if (strType.equalsIgnoreCase("BACKGROUND")) result  = Item.ITEM_TYPE.BACKGROUND;
        else if (strType.equalsIgnoreCase("AMPM")) result  = Item.ITEM_TYPE.AMPM;
        else if (strType.equalsIgnoreCase("HOUR_MAJOR")) result = Item.ITEM_TYPE.HOUR_MAJOR;
        else if (strType.equalsIgnoreCase("HOUR_MINOR")) result = Item.ITEM_TYPE.HOUR_MINOR;
        else if (strType.equalsIgnoreCase("MINUTE_MAJOR")) result  = Item.ITEM_TYPE.MINUTE_MAJOR;
        else if (strType.equalsIgnoreCase("MINUTE_MINOR")) result  = Item.ITEM_TYPE.MINUTE_MINOR;
        else if (strType.equalsIgnoreCase("SEC_MAJOR")) result  = Item.ITEM_TYPE.SEC_MAJOR;
        else if (strType.equalsIgnoreCase("SEC_MINOR"))  result = Item.ITEM_TYPE.SEC_MINOR;
        else if (strType.equalsIgnoreCase("HOURS"))  result = Item.ITEM_TYPE.HOURS;
        else if (strType.equalsIgnoreCase("HOURS24"))  result = Item.ITEM_TYPE.HOURS24;
        else if (strType.equalsIgnoreCase("MINUTES"))  result = Item.ITEM_TYPE.MINUTES;
        else if (strType.equalsIgnoreCase("SECONDS"))  result = Item.ITEM_TYPE.SECONDS;
        else if (strType.equalsIgnoreCase("SECOND_HOUR_MAJOR")) result = Item.ITEM_TYPE.SECOND_HOUR_MAJOR;
        else if (strType.equalsIgnoreCase("SECOND_HOUR_MINOR")) result = Item.ITEM_TYPE.SECOND_HOUR_MINOR;
        else if (strType.equalsIgnoreCase("SECOND_MINUTE_MAJOR")) result = Item.ITEM_TYPE.SECOND_MINUTE_MAJOR;
        else if (strType.equalsIgnoreCase("SECOND_MINUTE_MINOR")) result = Item.ITEM_TYPE.SECOND_MINUTE_MINOR;
        else if (strType.equalsIgnoreCase("SECOND_HOURS"))  result = Item.ITEM_TYPE.SECOND_HOURS;
        else if (strType.equalsIgnoreCase("SECOND_MINUTES"))  result = Item.ITEM_TYPE.SECOND_MINUTES;
        else if (strType.equalsIgnoreCase("DAY_MAJOR"))  result = Item.ITEM_TYPE.DAY_MAJOR;
        else if (strType.equalsIgnoreCase("DAY_MINOR"))  result = Item.ITEM_TYPE.DAY_MINOR;
        else if (strType.equalsIgnoreCase("DAY"))  result = Item.ITEM_TYPE.DAY;
        else if (strType.equalsIgnoreCase("MONTH"))  result = Item.ITEM_TYPE.MONTH;
        else if (strType.equalsIgnoreCase("MONTH_MAJOR"))  result = Item.ITEM_TYPE.MONTH_MAJOR;
        else if (strType.equalsIgnoreCase("MONTH_MINOR"))  result = Item.ITEM_TYPE.MONTH_MINOR;
        else if (strType.equalsIgnoreCase("DATE"))  result =  Item.ITEM_TYPE.DATE;
        else if (strType.equalsIgnoreCase("YEAR"))  result =  Item.ITEM_TYPE.YEAR;
        else if (strType.equalsIgnoreCase("YEAR_MAJOR"))  result =  Item.ITEM_TYPE.YEAR_MAJOR;
        else if (strType.equalsIgnoreCase("YEAR_MINOR"))  result =  Item.ITEM_TYPE.YEAR_MINOR;
        else if (strType.equalsIgnoreCase("WEEKDAY"))  result = Item.ITEM_TYPE.WEEKDAY;
        else if (strType.equalsIgnoreCase("HOUR_HAND"))  result = Item.ITEM_TYPE.HOUR_HAND;
        else if (strType.equalsIgnoreCase("MIN_HAND"))  result = Item.ITEM_TYPE.MIN_HAND;
        else if (strType.equalsIgnoreCase("SEC_HAND"))  result = Item.ITEM_TYPE.SEC_HAND;
        else if (strType.equalsIgnoreCase("BATTERY"))  result = Item.ITEM_TYPE.BATTERY;
        else if (strType.equalsIgnoreCase("PHONEBATTERY"))  result = Item.ITEM_TYPE.PHONEBATTERY;
        else if (strType.equalsIgnoreCase("PEDOMETER"))  result = Item.ITEM_TYPE.PEDOMETER;
        else if (strType.equalsIgnoreCase("PEDOMETER_UNIT"))  result = Item.ITEM_TYPE.PEDOMETER_UNIT;

        else if (strType.equalsIgnoreCase("STEPGOALPERCENTS"))  result = Item.ITEM_TYPE.STEPGOALPERCENTS;
        else if (strType.equalsIgnoreCase("STEPUNIT"))  result = Item.ITEM_TYPE.STEPUNIT;
        else if (strType.equalsIgnoreCase("STEPDETECTOR"))  result = Item.ITEM_TYPE.STEPDETECTOR;
        else if (strType.equalsIgnoreCase("COMPASS"))  result = Item.ITEM_TYPE.COMPASS;
        ///// Weather
        else if (strType.equalsIgnoreCase("WEATHER_ICON")) result = Item.ITEM_TYPE.WEATHER_ICON;
        else if (strType.equalsIgnoreCase("WEATHER_TEMP")) result = Item.ITEM_TYPE.WEATHER_TEMP;
        else if (strType.equalsIgnoreCase("WEATHER_LOCATIONNAME")) result = Item.ITEM_TYPE.WEATHER_LOCATIONNAME;
        else if (strType.equalsIgnoreCase("WEATHER_PRESSURE")) result = Item.ITEM_TYPE.WEATHER_PRESSURE;
        else if (strType.equalsIgnoreCase("WEATHER_HUMIDITY")) result = Item.ITEM_TYPE.WEATHER_HUMIDITY;
        else if (strType.equalsIgnoreCase("WEATHER_WINDSPEED")) result = Item.ITEM_TYPE.WEATHER_WINDSPEED;
        else if (strType.equalsIgnoreCase("WEATHER_WINDDIRECTION")) result = Item.ITEM_TYPE.WEATHER_WINDDIRECTION;
        else if (strType.equalsIgnoreCase("WEATHER_SUNSET")) result = Item.ITEM_TYPE.WEATHER_SUNSET;
        else if (strType.equalsIgnoreCase("WEATHER_SUNRISE")) result = Item.ITEM_TYPE.WEATHER_SUNRISE;
        //// Communications
        else if (strType.equalsIgnoreCase("MISSEDCALLS"))  result = Item.ITEM_TYPE.MISSEDCALLS;
        else if (strType.equalsIgnoreCase("UNREADSMS"))  result = Item.ITEM_TYPE.UNREADSMS;
        ////Calendar
        else if (strType.equalsIgnoreCase("TODAYEVENTS"))  result = Item.ITEM_TYPE.TODAYEVENTS;
        ////Gmail
        else if (strType.equalsIgnoreCase("UNREADGMAIL"))  result = Item.ITEM_TYPE.UNREADGMAIL;
         //// Smart
        else if (strType.equalsIgnoreCase("TEXT"))  result = Item.ITEM_TYPE.TEXT;
        else if (strType.equalsIgnoreCase("DAYLIGHTTIME"))  result = Item.ITEM_TYPE.DAYLIGHTTIME;
        return result;
    }

    /**
     * Walks from the highest key down, so an item added later wins over an earlier one at the same
     * point. Only non-hidden items in the current theme with a non-zero active flag can be hit.
     * Ambient mode and the theme set are not checked.
     */
    public Item itemByPoint(int x,int y){
        Item result = null;
        Item item;
        for (int i = Items.size() - 1; i >=0; i--) {
            item = (Item) Items.get(i);
            if (isItemForTheme(item,DigitalWatchFaceUtil.currentThemeName)) {
                if (!item.hidden) {
                    if (item.active != 0) {
                        // A separate active rectangle is used only when both its width and height
                        // are non-zero; otherwise the item's own bounds are used.
                        if ((item.activeheight != 0) && (item.activewidth != 0)) {
                            // The ranges are half-open: with activeleft 10 and activewidth 20, x
                            // values 10 through 29 hit and 30 misses.
                            if ((x >= item.activeleft) && (x < (item.activeleft + item.activewidth)) && (y >= item.activetop) && (y < (item.activetop + item.activeheight))) {
                                // The hour, minute and second hands are never returned. A hand
                                // that contains the point is skipped and the search goes on to
                                // earlier items.
                                if ((item.type != Item.ITEM_TYPE.HOUR_HAND) && (item.type != Item.ITEM_TYPE.MIN_HAND) && (item.type != Item.ITEM_TYPE.SEC_HAND))
                                    return item;
                            }
                        } else {
                            if ((x >= item.left) && (x < (item.left + item.getWidth())) && (y >= item.top) && (y < (item.top + item.getHeight()))) {
                                if ((item.type != Item.ITEM_TYPE.HOUR_HAND) && (item.type != Item.ITEM_TYPE.MIN_HAND) && (item.type != Item.ITEM_TYPE.SEC_HAND))
                                    return item;
                            }
                        }
                    }
                }
            }
        }
        // This is still null here, because a hit returns from inside the loop.
        return result;
    }

    /**
     * A positive epoch time is split into hour, minute and second in the device's default zone.
     * For example, a time that falls at 07:30:15 local gives 7, 30 and 15. Zero or a negative
     * value clears the three fields but is still stored in alarmms.
     */
    public void setAlarm(long milliseconds) {
        if (milliseconds>0) {
            Calendar cl = Calendar.getInstance();
            cl.setTimeInMillis(milliseconds);
            Log.d(TAG, "setAlarm " + cl.get(Calendar.DAY_OF_MONTH) + " " + cl.get(Calendar.HOUR_OF_DAY) + ":" + cl.get(Calendar.MINUTE) + ":" + cl.get(Calendar.SECOND));
            alarm_hours = cl.get(Calendar.HOUR_OF_DAY);
            alarm_mins = cl.get(Calendar.MINUTE);
            alarm_secs = cl.get(Calendar.SECOND);
            alarmms = milliseconds;
        } else {
            alarm_hours = 0;
            alarm_mins = 0;
            alarm_secs = 0;
            alarmms = milliseconds;
        }
    }

}
