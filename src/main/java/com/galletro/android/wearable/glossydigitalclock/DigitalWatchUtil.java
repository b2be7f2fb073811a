/*
 * Holds, as static members, the configuration key names, their default values, and mutable state
 * that other classes read and write directly, with no instance needed. The state is the weather
 * period, list texts for missed calls, unread SMS and today's events, a config-change command, a
 * clock version and the shared image loader. ImageListAdapter uses ClockImageloader, so it has to
 * be assigned before any image rows are drawn.
 */
package com.galletro.android.wearable.glossydigitalclock;

/**
 * Shared configuration keys, default values and global state.
 */
public class DigitalWatchUtil {

    /**
     * Five command names, each equal to a key name constant below. The trailing comma after the
     * last entry is legal Java and adds no extra element.
     */
    public static final String[] localCommands = {
            "weatherperiod",
            "weatherprovider",
            "checkweather",
            "showimage",
            "showtext",

    };

    /**
     * Starts at the same text as WEATHERPERIOD_KEY_DEFAULT but is a separate literal, so changing
     * one leaves the other alone. It is kept as a string, so numeric use needs parsing.
     */
    public static String weatherperiod = "600";
    /**
     * These list fields start as empty strings rather than null, so string methods called on them
     * before the first assignment do not throw.
     */
    public static String missedcallslist = "";
    public static String unreadsmslist = "";
    public static String todayeventslist = "";
    /**
     * Null until some code assigns a loader. ImageListAdapter.getView calls it with no null check,
     * so this must be set before that adapter draws a row.
     */
    public static IImageClockLoader ClockImageloader = null;
    /**
     * cfgChangeCommand and clockVersion, unlike the list fields, start as null, so readers need a
     * null check.
     */
    public static String cfgChangeCommand = null;



    public static String clockVersion = null;

    //cfg names
    public static final String THEME_KEY_NAME = "theme";
    /**
     * The default theme value is "all", a value rather than a key name like the constants around
     * it.
     */
    public static final String THEME_KEY_DEFAULT = "all";
    public static final String CHECKWEATHER_KEY_NAME ="checkweather";
    public static final String WEATHERICON_KEY_NAME ="weathericon";
    public static final String WEATHERTEMP_KEY_NAME ="weathertemp";
    public static final String WEATHERPERIOD_KEY_NAME ="weatherperiod";
    public static final String WEATHERWINDSPEED_KEY_NAME ="weatherwindspeed";
    public static final String WEATHERWINDDIRECTION_KEY_NAME ="weatherwinddirection";
    public static final String WEATHERPRESSURE_KEY_NAME ="weatherpressure";
    public static final String WEATHERSUNRISE_KEY_NAME ="weathersunrise";
    public static final String WEATHERSUNSET_KEY_NAME ="weathersunset";
    public static final String WEATHERHUMIDITY_KEY_NAME = "weatherhumidity";
    public static final String WEATHERCELSIUS_KEY_NAME = "weathercelsius";
    public static final String AMPM24_KEY_NAME = "ampm24";
    public static final String WEATHERPROVIDER_KEY_NAME = "weatherprovider";
    public static final String STEPSUNIT_KEY_NAME = "stepsunit";
    public static final String STEPSGOAL_KEY_NAME = "stepsgoal";
    public static final String STEPLEN_KEY_NAME = "steplen";
    public static final String STEPLENUNIT_KEY_NAME = "steplenunit";
    public static final String STEPSWEIGHT_KEY_NAME = "stepsweight";
    public static final String STEPSWEIGHTUNIT_KEY_NAME = "stepsweightunit";
    public static final String STEPSHEIGHT_KEY_NAME = "stepsheight";
    public static final String STEPSHEIGHTUNIT_KEY_NAME = "stepsheightunit";
    public static final String PHONEBATTERY_KEY_NAME = "phonebattery";
    public static final String STEPSSENSORTYPE_KEY_NAME = "stepssensortype";
    public static final String UNREADGMAIL_KEY_NAME = "unreadgmail";
    public static final String UNREADSMS_KEY_NAME = "unreadsms";
    public static final String MISSEDCALLS_KEY_NAME = "missedcalls";
    public static final String TODAYEVENTS_KEY_NAME = "todayevents";
    public static final String UNREADSMSLIST_KEY_NAME = "unreadsmslist";
    public static final String MISSEDCALLSLIST_KEY_NAME = "missedcallslist";
    public static final String TODAYEVENTSLIST_KEY_NAME = "todayeventslist";
    public static final String SHOW_KEY_NAME = "show";
    public static final String HIDE_KEY_NAME = "hide";
    public static final String SHOWIMAGE_KEY_NAME = "showimage";
    public static final String SHOWTEXT_KEY_NAME = "showtext";


    //cfg default values
    public static final String STEPSGOAL_KEY_DEFAULT = "10000";
    /**
     * Numeric defaults are stored as text, for example a 10000-step goal, 70 cm step length, 75 kg
     * weight and 180 cm height. Each number pairs with a separate unit default below, so changing
     * only a unit default changes what the stored number means.
     */
    public static final String STEPLEN_KEY_DEFAULT = "70";
    public static final String STEPSWEIGHT_KEY_DEFAULT = "75";
    public static final String STEPSHEIGHT_KEY_DEFAULT = "180";
    public static final String STEPSUNIT_KEY_DEFAULT = "steps";
    public static final String STEPLENUNIT_KEY_DEFAULT = "cm";
    public static final String STEPSHEIGHTUNIT_KEY_DEFAULT = "cm";
    public static final String PHONEBATTERY_KEY_DEFAULT = "0";
    public static final String STEPSWEIGHTUNIT_KEY_DEFAULT = "kg";
    public static final String STEPSSENSORTYPE_KEY_DEFAULT = "stepscounter";
    public static final String WEATHERPERIOD_KEY_DEFAULT = "600";
    public static final String WEATHERPROVIDER_KEY_DEFAULT = "openweather";
    public static final String WEATHERCELSIUS_KEY_DEFAULT = "yes";
    /**
     * The default for the ampm24 key is the same text as the key name itself.
     */
    public static final String AMPM24_KEY_DEFAULT = "ampm24";
    /**
     * Every weather reading uses "n/a" as its default text.
     */
    public static final String WEATHERICON_KEY_DEFAULT = "n/a";
    public static final String WEATHERTEMP_KEY_DEFAULT = "n/a";
    public static final String WEATHERWINDSPEED_KEY_DEFAULT = "n/a";
    /**
     * This name lacks the _KEY part used by its neighbours, so a search on the _KEY_DEFAULT
     * pattern misses it.
     */
    public static final String WEATHERWINDDIRECTION_DEFAULT = "n/a";
    public static final String WEATHERPRESSURE_KEY_DEFAULT = "n/a";
    public static final String WEATHERSUNRISE_KEY_DEFAULT = "n/a";
    public static final String WEATHERSUNSET_KEY_DEFAULT = "n/a";
    public static final String WEATHERHUMIDITY_KEY_DEFAULT = "n/a";

}
