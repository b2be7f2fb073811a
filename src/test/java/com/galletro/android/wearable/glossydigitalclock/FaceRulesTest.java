/*
 * Checks, under Robolectric with native graphics, the rules the face's drawing rests on: the zip
 * loader, Source cursors, FaceConfig's item and source lookups, and tap hit-testing. It also
 * checks the text and frame each Item derives from clock, weather, step and counter state, and how
 * tables and boxed text are laid out. setUp builds a FaceConfig with the themes day and night,
 * selects night, and reads a loader from a zip built in memory; item then registers each new Item
 * with that config. Expectations are read from getCurrentText, getBitMap or pixel counts. The
 * static watch state is reset before each test and the theme set is cleared after it, because both
 * are process-wide.
 */
package com.galletro.android.wearable.glossydigitalclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Xml;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules that the face's jobs rest on: sources, lookups, item text and frames, tables, boxes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceRulesTest {
    /** 2026-03-10 00:05:00 UTC */
    static final long AFTER_MIDNIGHT = 1773101100000L;
    /** 2026-09-15 12:00:00 UTC, a waxing crescent (phase index 1) */
    static final long SEPTEMBER_15 = 1789473600000L;
    /**
     * One distinct colour per frame f_0..f_9, so the pixel of a returned frame tells which index
     * was loaded.
     */
    static final int[] FRAME_COLOURS = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xff00ffff,
            0xffff00ff, 0xff800000, 0xff008000, 0xff000080, 0xff808000};

    FaceConfig config;
    IImageClockLoader loader;

    @Before
    public void setUp() throws IOException {
        // Fixes the zone so the UTC instants below give the same hours on any host.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        WatchHost.resetWatchState();
        DigitalWatchFaceUtil.currentThemeName = "night";
        Theme day = new Theme();
        day.name = "day";
        Theme night = new Theme();
        night.name = "night";
        config = new FaceConfig("DIGITAL_CLOCK", null, new Theme[] {day, night});
        // The loader reads the whole zip from memory once; every image test takes its frames from
        // it.
        loader = ZipDataLoader.load(new ByteArrayInputStream(zipOfFrames()));
    }

    @After
    public void tearDown() {
        // currentThemeSet is static; if left set, it would filter items in later tests.
        DigitalWatchFaceUtil.currentThemeSet = null;
    }

    /** A zip as a face ships it: config.xml, a font-like file, frames f_0..f_9 of one pixel each. */
    static byte[] zipOfFrames() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Entry names are stored upper- or mixed-case, while the loader tests look them up in
            // lower case.
            zip.putNextEntry(new ZipEntry("Config.XML"));
            zip.write("<clock/>".getBytes());
            zip.putNextEntry(new ZipEntry("notes.txt"));
            zip.write("hello".getBytes());
            for (int i = 0; i < FRAME_COLOURS.length; i++) {
                zip.putNextEntry(new ZipEntry("F_" + i + ".PNG"));
                Bitmap frame = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
                frame.eraseColor(FRAME_COLOURS[i]);
                // Each frame is a 2x2 bitmap filled with its colour, compressed as PNG straight
                // into the zip entry.
                frame.compress(Bitmap.CompressFormat.PNG, 100, zip);
            }
        }
        return bytes.toByteArray();
    }

    Item item(String type, String shape, String content) {
        Item item = new Item(type, shape, content, loader, null);
        // Each Item is wired to the shared config and added to it, so index lookups on config
        // count items in creation order.
        item.config = config;
        config.addItem(item);
        return item;
    }

    @Test
    public void zipLoaderServesFilesAndImagesByNameInAnyCase() {
        assertEquals("<clock/>", new String(loader.getXMLConfig()));
        // Names match without letter case. getFile returns null for a PNG entry that isFileExist
        // still finds.
        assertEquals("hello", new String(loader.getFile("NOTES.txt")));
        assertNull(loader.getFile("f_1.png"));
        assertTrue(loader.isFileExist("f_1.png") && loader.isFileExist("notes.txt"));
        assertFalse(loader.isFileExist("missing.png"));
        // getImage formats the mask with the index: "f_%d.png" and 3 load f_3, whose pixel is
        // FRAME_COLOURS[3].
        assertEquals(FRAME_COLOURS[3], loader.getImage("f_%d.png", 3).getPixel(0, 0));
        assertNull(loader.getImage("missing.png"));
    }

    @Test
    public void sourceCursorStaysWithinItsRecords() {
        // The first line names the columns and each further line is a record, with fields split at
        // ';'. The cursor starts on the first record, and column names match without case.
        Source calls = new Source("calls", "name;time\nAnn;09:10\nBob;09:30");
        assertEquals(2, calls.getCount());
        assertEquals("Ann", calls.getString(calls.getColumnIndex("NAME")));
        assertTrue(calls.moveToNext());
        // moveToNext returns false at the end and leaves the cursor on the last record, so
        // getString(1) still reads Bob's time; a column past the end gives null.
        assertFalse(calls.moveToNext());
        assertEquals("09:30", calls.getString(1));
        assertNull(calls.getString(2));
        assertEquals(-1, calls.getColumnIndex("number"));
        // addRecord appends without moving the cursor: there are three records, and the position
        // is still 1.
        calls.addRecord("Cid;10:05");
        assertEquals(3, calls.getCount());
        assertEquals(1, calls.getPosition());
        calls.moveToNext();
        calls.moveToFirst();
        assertEquals("Ann", calls.getString(0));

        // An empty string and null data both give zero records and null reads.
        Source empty = new Source("none", "");
        assertEquals(0, empty.getCount());
        assertNull(empty.getString(0));
        empty.setData(null);
        assertEquals(0, empty.getCount());
    }

    @Test
    public void configFindsItemsByThemeShapeModeAndSet() {
        Item both = item("HOURS", "ANY", "TEXT");
        both.theme = "day,night";
        both.name = "both";
        Item round = item("HOURS", "ROUND", "TEXT");
        round.theme = "night";
        round.name = "round";
        Item square = item("HOURS", "SQUARE", "TEXT");
        Item ambient = item("HOURS", "ANY", "TEXT");
        ambient.mode = "ambient";
        Item spaced = item("MINUTES", "ANY", "TEXT");
        spaced.theme = "day, night";

        // Under theme night, two non-ambient HOURS items are expected; asking for ambient returns
        // the item with mode "ambient" first.
        assertEquals(2, config.getItemsById(Item.ITEM_TYPE.HOURS, false).size());
        assertSame(ambient, config.getItemsById(Item.ITEM_TYPE.HOURS, true).get(0));
        // getItem takes the index in creation order and returns null when that item does not apply
        // here; square is index 2 and spaced is index 4.
        assertSame(round, config.getItem(1, false));
        assertNull(config.getItem(2, false));
        assertNull(config.getItem(4, false));
        // After switching to day, round (night only) drops out and spaced, listed as "day, night",
        // applies.
        DigitalWatchFaceUtil.currentThemeName = "day";
        assertNull(config.getItem(1, false));
        assertSame(spaced, config.getItem(4, false));
        assertTrue(config.isValidTheme("NIGHT"));
        assertFalse(config.isValidTheme("dusk"));

        // With a set whose namelist is "Both", the named item "both" passes, matched without case,
        // while the named round does not and the unnamed spaced still does.
        ItemsSet set = new ItemsSet();
        set.namelist = "Both";
        DigitalWatchFaceUtil.currentThemeSet = set;
        assertSame(both, config.getItem(0, false));
        assertNull(config.getItem(1, false));
        assertSame(spaced, config.getItem(4, false));

        // A hidden item is not returned and not counted as visible.
        both.hidden = true;
        assertNull(config.getItem(0, false));
        assertEquals(1, config.getVisibleItemsCountById(Item.ITEM_TYPE.HOURS));

        // Sources are keyed without letter case: the second setSource replaces the first, and
        // clearSource keeps the source but with null data.
        config.setSource("Calls", "name\nAnn");
        config.setSource("calls", "name\nAnn\nBob");
        assertEquals(2, config.getSource("CALLS").getCount());
        config.clearSource("calls");
        assertNull(config.getSource("calls").getData());
    }

    @Test
    public void tapsFindTheLastActiveItemUnderThePoint() {
        // under is hit through its plain frame (10,10,100x50). over sets an active frame
        // (50,20,20x20), added later and laid on top of under.
        Item under = item("TEXT", "ANY", "TEXT");
        under.active = 1;
        under.left = 10;
        under.top = 10;
        under.width = 100;
        under.height = 50;
        Item over = item("TEXT", "ANY", "TEXT");
        over.active = 1;
        over.activeleft = 50;
        over.activetop = 20;
        over.activewidth = 20;
        over.activeheight = 20;
        // A HOUR_HAND covering the whole face with an active frame is not returned by any tap
        // below, and neither is inactive, whose active flag keeps its default.
        Item hand = item("HOUR_HAND", "ANY", "TEXT");
        hand.active = 1;
        hand.activeleft = 0;
        hand.activetop = 0;
        hand.activewidth = 320;
        hand.activeheight = 320;
        Item inactive = item("TEXT", "ANY", "TEXT");
        inactive.left = 0;
        inactive.width = 320;
        inactive.height = 320;

        // At the edges, (50,39) lies inside over's 50..69 by 20..39, and (109,59) is under's last
        // pixel. (110,30) is just outside under, so the right and bottom edges are exclusive.
        assertSame(over, config.itemByPoint(50, 39));
        assertSame(under, config.itemByPoint(70, 30));
        assertSame(under, config.itemByPoint(109, 59));
        assertNull(config.itemByPoint(110, 30));
        over.hidden = true;
        assertSame(under, config.itemByPoint(50, 39));
    }

    @Test
    public void itemTextFollowsTheClockUnitsAndCounts() {
        // At 00:05 UTC, in 24-hour mode both hour digits are 0 and AMPM is empty; in 12-hour mode
        // they read 12 and AM.
        SystemClock.setCurrentTimeMillis(AFTER_MIDNIGHT);
        Item major = item("HOUR_MAJOR", "ANY", "TEXT");
        Item minor = item("HOUR_MINOR", "ANY", "TEXT");
        Item ampm = item("AMPM", "ANY", "TEXT");
        assertEquals("0", major.getCurrentText() + minor.getCurrentText().substring(1));
        assertEquals("", ampm.getCurrentText());
        config.mode_12h = true;
        assertEquals("12", major.getCurrentText() + minor.getCurrentText());
        assertEquals("AM", ampm.getCurrentText());
        config.mode_12h = false;
        // At 10:05 UTC, a +14 h offset gives 00:05 the next day ("00") and -12 h gives 22:05 the
        // day before ("22"), so the hour wraps both ways.
        SystemClock.setCurrentTimeMillis(AFTER_MIDNIGHT + 10 * 3600_000L);
        Item tokyo = item("SECOND_HOURS", "ANY", "TEXT");
        tokyo.text = "%02d";
        config.secondtz_offset_mins = 14 * 60;
        assertEquals("00", tokyo.getCurrentText());
        config.secondtz_offset_mins = -12 * 60;
        assertEquals("22", tokyo.getCurrentText());
        config.secondtz_offset_mins = 0;
        // Minute 5 as an arc is 5 x 6 = 30 degrees.
        assertEquals(30f, item("SECOND_MINUTES", "ANY", "ARC").getArcAngle(), 0.01f);
        Item tokyoMins = item("SECOND_MINUTES", "ANY", "TEXT");
        tokyoMins.text = "%02d";
        // Each case sets the clock to 10:00 plus the given minute: 10:05 - 3:30 = 06:35, 10:30 +
        // 5:30 = 16:00 and 10:45 + 5:30 = 16:15, so half-hour offsets carry into the hour.
        for (String[] minuteOffsetShown : new String[][] {{"5", "-210", "06:35"}, {"30", "330", "16:00"}, {"45", "330", "16:15"}}) {
            SystemClock.setCurrentTimeMillis(AFTER_MIDNIGHT + (10 * 60 - 5 + Integer.parseInt(minuteOffsetShown[0])) * 60_000L);
            config.secondtz_offset_mins = Integer.parseInt(minuteOffsetShown[1]);
            assertEquals(minuteOffsetShown[2], tokyo.getCurrentText() + ":" + tokyoMins.getCurrentText());
        }

        Item temp = item("WEATHER_TEMP", "ANY", "TEXT");
        temp.text = "%.1f";
        // With no weather the text stays "n/a" and still gets the unit. 300.15 is read as kelvin:
        // 300.15 - 273.15 = 27.0 °C, and 27 x 9/5 + 32 = 80.6 in Fahrenheit, where nounit drops
        // the unit.
        assertEquals("n/a\u00b0C", temp.getCurrentText());
        DigitalWatchFaceUtil.weathertemp = "300.15";
        assertEquals("27.0\u00b0C", temp.getCurrentText());
        DigitalWatchFaceUtil.weathercelsius = false;
        temp.nounit = true;
        assertEquals("80.6", temp.getCurrentText());

        Item wind = item("WEATHER_WINDDIRECTION", "ANY", "TEXT");
        wind.text = "%s";
        // Degrees map to sixteen points of 22.5 degrees each: 95 is E, 355 rounds to N, -90 wraps
        // to 270 (W), and 200 is SSW.
        for (String[] degreesAndPoint : new String[][] {{"95", "E"}, {"355", "N"}, {"-90", "W"}, {"200", "SSW"}}) {
            DigitalWatchFaceUtil.weatherwinddirection = degreesAndPoint[0];
            assertEquals(degreesAndPoint[0], degreesAndPoint[1], wind.getCurrentText());
        }

        // 1234 steps show zero-padded to five digits, and as 12 percent of the steps goal. In km
        // with a 70 cm step, 1234 x 70 = 86380 cm = 0.86 km, shown as 0.9km; once a PEDOMETER_UNIT
        // item exists, the steps text drops the unit.
        Item steps = item("PEDOMETER", "ANY", "TEXT");
        Item percent = item("STEPGOALPERCENTS", "ANY", "TEXT");
        DigitalWatchFaceUtil.currentSteps = 1234;
        assertEquals("01234", steps.getCurrentText());
        assertEquals("12", percent.getCurrentText());
        DigitalWatchFaceUtil.stepunit = "km";
        DigitalWatchFaceUtil.steplenunit = "cm";
        DigitalWatchFaceUtil.steplen = 70;
        assertEquals("0.9km", steps.getCurrentText());
        item("PEDOMETER_UNIT", "ANY", "TEXT");
        assertEquals("0.9", steps.getCurrentText());

        Item calls = item("MISSEDCALLS", "ANY", "TEXT");
        assertEquals("0", calls.getCurrentText());
        // hideifnull turns a zero count into empty text; a non-zero count shows as is.
        calls.hideifnull = 1;
        assertEquals("", calls.getCurrentText());
        DigitalWatchFaceUtil.missedcalls = 3;
        assertEquals("3", calls.getCurrentText());

        Item battery = item("BATTERY", "ANY", "TEXT");
        DigitalWatchFaceUtil.batteryLevel = 64;
        assertEquals("64", battery.getCurrentText());
        Calendar september = Calendar.getInstance();
        september.setTimeInMillis(SEPTEMBER_15);
        // MoonPhase is checked on its own: SEPTEMBER_15 must give phase index 1.
        assertEquals(1, new MoonPhase(september).getPhaseIndex());
    }

    @Test
    public void imageItemsPickTheirFrameFromTheirValue() {
        // Ten frames over 0..100: 75 gives frame 7, and 100 gives frame 9, the last one;
        // bitmapindex keeps the index that was used.
        Item battery = item("BATTERY", "ANY", "IMAGE");
        battery.filemask = "f_%d.png";
        battery.filenum = 10;
        DigitalWatchFaceUtil.batteryLevel = 75;
        assertEquals(FRAME_COLOURS[7], battery.getBitMap().getPixel(0, 0));
        DigitalWatchFaceUtil.batteryLevel = 100;
        assertEquals(FRAME_COLOURS[9], battery.getBitMap().getPixel(0, 0));
        assertEquals(9, battery.bitmapindex);

        // The test expects no AMPM frame with this config.
        Item ampm = item("AMPM", "ANY", "IMAGE");
        ampm.filemask = "f_%d.png";
        ampm.filenum = 4;
        assertNull(ampm.getBitMap());

        // Timer frames follow timer_state: frame 0 before starting, frame 1 once it is RUNNNING.
        Item startstop = item("TIMER_STARTSTOP", "ANY", "IMAGE");
        startstop.filemask = "f_%d.png";
        startstop.filenum = 2;
        assertEquals(FRAME_COLOURS[0], startstop.getBitMap().getPixel(0, 0));
        config.timer_state = FaceConfig.TIMER_MODE.RUNNNING;
        assertEquals(FRAME_COLOURS[1], startstop.getBitMap().getPixel(0, 0));

        Item sky = item("WEATHER_ICON", "ANY", "IMAGE");
        sky.filemask = "f_%d.png";
        sky.filenum = 9;
        // Icon "04n" must select frame 3; the icon is set back afterwards because the field is
        // static.
        DigitalWatchFaceUtil.weathericon = "04n";
        assertEquals(FRAME_COLOURS[3], sky.getBitMap().getPixel(0, 0));
        DigitalWatchFaceUtil.weathericon = "n/a";

        // 30 seconds over 12 frames is 30 x 12 / 60, which is frame 6.
        Item seconds = item("SECONDS", "ANY", "IMAGE");
        seconds.filemask = "f_%d.png";
        seconds.filenum = 12;
        SystemClock.setCurrentTimeMillis(AFTER_MIDNIGHT + 30_000L);
        assertEquals(FRAME_COLOURS[6], seconds.getBitMap().getPixel(0, 0));

        // Moon frames spread over the cycle: age over the synodic month, phase in eighths.
        MoonPhase moon = new MoonPhase(Calendar.getInstance());
        moon.getPhase();
        Item moonday = item("MOONDAY", "ANY", "IMAGE");
        moonday.filemask = "f_%d.png";
        moonday.filenum = 8;
        // Eight day frames take the truncated age x 8 / SYNMONTH, and four phase frames merge each
        // pair of phase indices.
        assertEquals((int) (moon.getMoonAgeDay() * 8 / MoonPhase.SYNMONTH), moonday.getBitmapIndex());
        Item moonphase = item("MOONPHASE", "ANY", "IMAGE");
        moonphase.filemask = "f_%d.png";
        moonphase.filenum = 4;
        assertEquals(moon.getPhaseIndex() / 2, moonphase.getBitmapIndex());
    }

    @Test
    public void sideWidthPicksTheCanvasesAnItemDrawsOn() {
        // With no sidewidth, the item draws on any canvas and uses the config's scale of 2. A
        // width list limits it to those widths and makes getScaleCoeff return 1, and a leading '!'
        // excludes the width.
        Item text = item("TEXT", "ANY", "TEXT");
        text.text = "X";
        text.fontsize = 40;
        text.top = 40;
        config.scaleCoeff = 2f;
        Canvas small = new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        Canvas large = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        assertTrue(text.isSideWidthValid(small));
        assertEquals(2f, text.getScaleCoeff(), 0);
        text.sidewidth = "320,454";
        assertTrue(text.isSideWidthValid(small));
        assertFalse(text.isSideWidthValid(large));
        assertEquals(1f, text.getScaleCoeff(), 0);
        text.sidewidth = "!320";
        assertFalse(text.isSideWidthValid(small));
        assertTrue(text.isSideWidthValid(large));
        // The no-argument check uses config.canvasSideWidth, which "!320" excludes; asking twice
        // gives the same answer, and getScaleCoeff reads 2 again.
        config.canvasSideWidth = 320;
        assertFalse(text.isSideWidthValid());
        assertFalse(text.isSideWidthValid());
        assertEquals(2f, text.getScaleCoeff(), 0);

        Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // The width is excluded, so drawing leaves the frame without a white pixel.
        text.drawOnCanvas(new Canvas(frame), true);
        assertEquals(0, WatchHost.countPixels(frame, Color.WHITE, 0, 0, 320, 320));
    }

    @Test
    public void tableDrawsOneRowPerRecordWithItsStyle() throws Exception {
        Table table = new Table("calls", "callslist", loader, null);
        table.config = config;
        // Only two rows are drawn although the source holds three records; each row is 20 px high.
        table.maxrows = 2;
        table.fontsize = 16;
        table.uppercase = 1;
        table.color = "#ffff0000";
        Row row = new Row(20, false);
        row.parent = table;
        // The row colour is read through a pull parser from color="", giving an empty string, so
        // the row takes the table's red.
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader("<row color=\"\"/>"));
        xml.next();
        row.color = xml.getAttributeValue(null, "color");
        table.rows.append(0, row);
        row.cells = new android.util.SparseArray<>();
        Cell name = new Cell();
        name.name = "name";
        // Half of the 200 px table, so the time cell starts at x 100.
        name.width = "50%";
        name.parent = row;
        Cell time = new Cell();
        time.name = "time";
        time.parent = row;
        row.cells.append(0, name);
        row.cells.append(1, time);
        table.width = 200;
        config.Tables = new android.util.SparseArray<>();
        config.Tables.append(0, table);
        config.setSource("callslist", "name;time\nann;09:10\nbob;09:30\ncid;10:05");
        // A TABLE item named like the table draws it through config.Tables.
        Item list = item("BACKGROUND", "ANY", "TABLE");
        list.name = "calls";

        Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        list.drawOnCanvas(new Canvas(frame), true);
        // The cell took the table's size 16 through the row, and the last drawn record, bob, was
        // uppercased.
        assertEquals(16, name.fontsize);
        assertEquals("BOB", name.text);
        assertTrue(WatchHost.countPixels(frame, Color.RED, 0, 0, 100, 20) > 10);
        assertTrue(WatchHost.countPixels(frame, Color.RED, 100, 0, 200, 20) > 10);
        assertTrue(WatchHost.countPixels(frame, Color.RED, 0, 20, 100, 40) > 10);
        // Nothing is drawn in 40..80 because maxrows cuts the third record. Nothing is drawn in x
        // 60..100 of the first two rows, so the short names end before the time column. With no
        // white anywhere, no cell kept its default colour.
        assertEquals(0, WatchHost.countPixels(frame, Color.RED, 0, 40, 320, 80));
        assertEquals(0, WatchHost.countPixels(frame, Color.RED, 60, 0, 100, 40));
        assertEquals(0, WatchHost.countPixels(frame, Color.WHITE, 0, 0, 320, 320));
    }

    @Test
    public void boxedTextWrapsIntoItsBox() {
        // Twelve words do not fit a 100x40 box at size 14. Two lines are kept, one in y 10..27 and
        // one in 27..50, and nothing spills right of x 112 or below y 51.
        Item note = item("TEXT", "ANY", "TEXT");
        note.text = "one two three four five six seven eight nine ten eleven twelve";
        note.left = 10;
        note.top = 10;
        note.width = 100;
        note.height = 40;
        note.fontsize = 14;
        Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        note.drawOnCanvas(new Canvas(frame), true);
        assertTrue(WatchHost.countPixels(frame, Color.WHITE, 10, 10, 110, 27) > 10);
        assertTrue(WatchHost.countPixels(frame, Color.WHITE, 10, 27, 110, 50) > 10);
        assertEquals(0, WatchHost.countPixels(frame, Color.WHITE, 112, 0, 320, 320));
        assertEquals(0, WatchHost.countPixels(frame, Color.WHITE, 0, 51, 320, 320));
    }
}
