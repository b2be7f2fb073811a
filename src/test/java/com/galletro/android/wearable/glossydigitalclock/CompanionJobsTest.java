/*
 * Drives the phone companion's settings screen under Robolectric, next to a watch side from
 * WatchHost. The tests check what each option shows, what it stores in the default
 * SharedPreferences and what reaches the watch face's static state. Every test goes through open,
 * which starts the activity and drains posted work. It then clicks options by their tag and
 * answers the dialog they raise with pick or type; both drain posted work again, so the watch side
 * has caught up before the assertions. setUp resets the time zone, the watch state, the country
 * and the clock version, because all of them are static and would leak between tests.
 */
package com.galletro.android.wearable.glossydigitalclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

/** The phone companion's jobs, run as the phone runs them, with the watch face beside it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanionJobsTest {
    /**
     * Peer id passed as the PEER_ID extra. A null peer makes open leave the extra out, which the
     * no-watch test relies on.
     */
    static final String PEER = "local-node";

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Fixes the zone so time-derived values are the same on any host.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Sets Robolectric's SystemClock to wall time so it agrees with System.currentTimeMillis,
        // which the weather-check assertion compares against.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        WatchHost.resetWatchState();
        WatchHost.setCountry(null);
        // Clears the static clock version so the version check starts unset in each test.
        DigitalWatchUtil.clockVersion = null;
    }

    static ActivityController<WatchFaceCompanionConfigActivity> open(String peerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchFaceCompanionConfigActivity.class);
        if (peerId != null) {
            intent.putExtra("android.support.wearable.watchface.extra.PEER_ID", peerId);
        }
        // setup runs the activity through create, start, resume and visible; idle then runs
        // whatever those steps posted to the main looper.
        ActivityController<WatchFaceCompanionConfigActivity> screen =
                Robolectric.buildActivity(WatchFaceCompanionConfigActivity.class, intent).setup();
        WatchHost.idle();
        return screen;
    }

    static <T extends View> T option(WatchFaceCompanionConfigActivity screen, String tag) {
        // Options are found by tag. Tags are the option labels as written, including placeholders
        // like "%s"; swatches put a "clr" or "img" prefix before the label.
        return screen.container.findViewWithTag(tag);
    }

    static String label(WatchFaceCompanionConfigActivity screen, String tag) {
        // Collapses each run of whitespace, line breaks included, to one space, so labels holding
        // line breaks compare as one string.
        return ((Button) option(screen, tag)).getText().toString().replaceAll("\\s+", " ");
    }

    /** Picks an entry of the list dialog that the option's click opened. */
    static void pick(int which) {
        // Works on the latest dialog, so it must be called right after the click that opened it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        WatchHost.idle();
    }

    /** Types into the input dialog that the option's click opened, and presses Ok. */
    static void type(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WatchHost.idle();
    }

    /**
     * Draws the view into a bitmap of its own size and reads one pixel. The view must be laid out
     * first, because a zero width or height makes createBitmap throw.
     */
    static int centrePixelOf(View view, int x, int y) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(x, y);
    }

    /**
     * Same drawing, read at the view's centre; the colour swatches are checked this way.
     */
    static int centrePixel(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void screenShowsTheThemesAndEveryOption() {
        WatchFaceCompanionConfigActivity screen = open(PEER).get();
        // Two themes in the grid with the first preselected, and 22 children in the options
        // container, counting headings such as "TIME".
        assertEquals(2, screen.gridview.getChildCount());
        assertEquals(0, screen.lastSelected);
        assertEquals(22, screen.container.getChildCount());
        assertEquals("TIME", ((android.widget.TextView) screen.container.getChildAt(0)).getText().toString());
        assertTrue(option(screen, "12-hour time") instanceof CheckBox);
        assertEquals("Second time zone London", label(screen, "Second time zone %s"));
        assertEquals("Steps goal 10000", label(screen, "Steps goal %s"));
        assertEquals("Check the weather now", label(screen, "Check the weather now"));
        assertEquals(0xffeceff1, centrePixel(option(screen, "clrDate colour")));
        assertEquals(0xffffffff, centrePixel(option(screen, "clrlistTime colour %s")));
        assertNotNull(((ImageView) option(screen, "imgAccent %s")).getDrawable());
    }

    @Test
    public void pickedThemeIsHighlightedSavedAndReachesTheWatch() {
        // A WatchHost is created so the pick has a watch side to reach.
        new WatchHost(true);
        WatchFaceCompanionConfigActivity screen = open(PEER).get();
        GridView grid = screen.gridview;
        // Position 1 is the second theme, "night", as the prefs assertion shows.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        WatchHost.idle();
        View picked = grid.getChildAt(1);
        assertEquals(1, grid.getSelectedItemPosition());
        // Sampled two pixels in from the picked cell's corner, inside its background. The unpicked
        // cell's background stays fully transparent (0).
        assertEquals(0xff4caf50, centrePixelOf(grid, picked.getLeft() + 2, picked.getTop() + 2));
        assertEquals(0xff4caf50, ((ColorDrawable) picked.getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
        assertEquals("night", prefs.getString("theme", ""));
        assertEquals("night", DigitalWatchFaceUtil.currentThemeName);

        // A stored name that is no theme ("dusk") must not block picking: clicking the first cell
        // of a fresh screen stores and sends "day".
        prefs.edit().putString("theme", "dusk").commit();
        GridView again = open(PEER).get().gridview;
        again.performItemClick(again.getChildAt(0), 0, 0);
        WatchHost.idle();
        assertEquals("day", prefs.getString("theme", ""));
        assertEquals("day", DigitalWatchFaceUtil.currentThemeName);
    }

    @Test
    public void numberOptionSendsItsValueLabelsItAndSavesIt() {
        new WatchHost(true);
        WatchFaceCompanionConfigActivity screen = open(PEER).get();
        option(screen, "Steps goal %s").performClick();
        // type fills the dialog's EditText and presses Ok. The label, the watch's stepsPerDay and
        // the pref "item10" all follow from that one entry.
        type("8000");
        assertEquals("Steps goal 8000", label(screen, "Steps goal %s"));
        assertEquals(8000, DigitalWatchFaceUtil.stepsPerDay);
        assertEquals("8000", prefs.getString("item10", ""));
    }

    @Test
    public void checkboxListAndTextOptionsReachTheWatch() {
        WatchHost watch = new WatchHost(true);
        WatchFaceCompanionConfigActivity screen = open(PEER).get();
        // Checkboxes are toggled through their parent row, as a tap would be. The seconds box
        // starts checked, so one click clears it and hides the watch's "secs" item.
        CheckBox seconds = option(screen, "Show seconds");
        ((View) seconds.getParent()).performClick();
        WatchHost.idle();
        assertFalse(seconds.isChecked());
        assertTrue(watch.item("secs").isHidden());
        CheckBox twelve = option(screen, "12-hour time");
        ((View) twelve.getParent()).performClick();
        WatchHost.idle();
        assertTrue(twelve.isChecked());
        assertTrue(watch.config().mode_12h);

        option(screen, "Temperature %s").performClick();
        // Entry 1 of the temperature list is Fahrenheit, which clears weathercelsius on the watch
        // side.
        pick(1);
        assertEquals("Temperature Fahrenheit", label(screen, "Temperature %s"));
        assertFalse(DigitalWatchFaceUtil.weathercelsius);

        option(screen, "Note %s").performClick();
        type("Back at five");
        assertEquals("Note Back at five", label(screen, "Note %s"));
        assertEquals("Back at five", watch.item("note").text);
    }

    @Test
    public void colourAndImageOptionsRepaintTheirSwatchAndReachTheWatch() {
        WatchHost watch = new WatchHost(true);
        WatchFaceCompanionConfigActivity screen = open(PEER).get();
        option(screen, "Date colour").performClick();
        // Entry 5 of the date colour list is 0xffff0000. Both the watch item and the clrDate
        // swatch must show it, so the swatch is repainted on pick.
        pick(5);
        assertEquals("#ffff0000", watch.item("date").color);
        assertEquals(0xffff0000, centrePixel(option(screen, "clrDate colour")));

        option(screen, "Time colour %s").performClick();
        // Entry 1 is labelled Amber. The test expects this option to recolour the watch's
        // "minutes" item.
        pick(1);
        assertEquals("Time colour Amber", label(screen, "Time colour %s"));
        assertEquals("#ffffd54f", watch.item("minutes").color);
        assertEquals(0xffffd54f, centrePixel(option(screen, "clrlistTime colour %s")));

        ((View) option(screen, "Accent %s").getParent()).performClick();
        // Image options store the picked index: entry 2 becomes the accent item's bitmapindex, and
        // the imgAccent swatch is redrawn from the matching picture.
        pick(2);
        assertEquals(2, watch.item("accent").bitmapindex);
        Bitmap accent = ((BitmapDrawable) ((ImageView) option(screen, "imgAccent %s")).getDrawable()).getBitmap();
        assertEquals(0xff2196f3, accent.getPixel(75, 75));
    }

    @Test
    public void localCommandsRunOnThePhone() {
        new WatchHost(true);
        WatchFaceCompanionConfigActivity screen = open(PEER).get();
        option(screen, "Update every %s").performClick();
        // Entry 1 sets the phone's weatherperiod to 1800 while the watch's stored config keeps
        // 600, so this option stays on the phone.
        pick(1);
        assertEquals("1800", DigitalWatchUtil.weatherperiod);
        assertEquals("600", WatchHost.storedConfig().getString("weatherperiod"));

        option(screen, "Check the weather now").performClick();
        // Only the scheduling is checked: the next check time must now lie in the future.
        assertTrue(prefs.getLong("nextWeatherCheck", 0) > System.currentTimeMillis());

        option(screen, "Show the face").performClick();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        // The preview dialog's first child must be an ImageView that holds a picture.
        assertNotNull(((ImageView) ((android.view.ViewGroup) shadowOf(shown).getView()).getChildAt(0)).getDrawable());
    }

    @Test
    public void reopenedScreenShowsTheSavedValues() {
        ActivityController<WatchFaceCompanionConfigActivity> first = open(PEER);
        WatchFaceCompanionConfigActivity screen = first.get();
        screen.gridview.performItemClick(screen.gridview.getChildAt(1), 1, 1);
        option(screen, "Steps goal %s").performClick();
        type("6500");
        ((View) option(screen, "12-hour time").getParent()).performClick();
        // The first screen goes through pause, stop and destroy before reopening, so the values
        // below can only come from what was saved.
        first.pause().stop().destroy();

        WatchFaceCompanionConfigActivity again = open(PEER).get();
        // The theme index 1, the steps goal and the 12-hour box all come back.
        assertEquals(1, again.lastSelected);
        assertEquals("Steps goal 6500", label(again, "Steps goal %s"));
        assertTrue(((CheckBox) option(again, "12-hour time")).isChecked());
    }

    @Test
    public void savedValuesOfAnotherVersionAreDropped() {
        // A stored item version other than the current one drops the saved values, so the default
        // 10000 shows.
        prefs.edit().putString("CItemVersion", "0.9").putString("item10", "6500").commit();
        assertEquals("Steps goal 10000", label(open(PEER).get(), "Steps goal %s"));

        // With the item version matching, a ClockVersion that differs from
        // DigitalWatchUtil.clockVersion also drops them. Once the two agree, the 6500 written at
        // the start is shown, so the earlier opens left it in storage.
        prefs.edit().putString("CItemVersion", "1.0").putString("ClockVersion", "1").commit();
        DigitalWatchUtil.clockVersion = "2";
        assertEquals("Steps goal 10000", label(open(PEER).get(), "Steps goal %s"));
        DigitalWatchUtil.clockVersion = "1";
        assertEquals("Steps goal 6500", label(open(PEER).get(), "Steps goal %s"));

        // A saved value that fails its option's validation ("lots" for a number) falls back to the
        // default.
        prefs.edit().putString("item10", "lots").commit();
        assertEquals("Steps goal 10000", label(open(PEER).get(), "Steps goal %s"));
    }

    @Test
    public void withoutAWatchADialogSaysSo() {
        // A null peer means no PEER_ID extra; the screen must answer with a dialog that cannot be
        // cancelled.
        open(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.title_no_device_connected), shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void moreOpensTheStoreSearchAndClosesTheScreen() {
        WatchFaceCompanionConfigActivity screen = open(PEER).get();
        // The more button must start a view intent for the store's publisher search and finish the
        // screen.
        screen.findViewById(R.id.morebutton).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://search?q=pub:SampleDeveloper", started.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aUsPhoneStartsIn12HourTimeAndFahrenheit() throws Exception {
        // Country is static in WatchHost; the finally block resets it so a failed assertion does
        // not leave US defaults for later tests.
        WatchHost.setCountry("US");
        try {
            WatchFaceCompanionConfigActivity screen = open(PEER).get();
            assertTrue(((CheckBox) option(screen, "12-hour time")).isChecked());
            assertEquals("Temperature Fahrenheit", label(screen, "Temperature %s"));
        } finally {
            WatchHost.setCountry(null);
        }
    }

    @Test
    public void validateAcceptsOnlyValuesOfItsType() {
        // validate is checked type by type on one item by changing its type field.
        configItem item = new configItem();
        item.type = "checkbox";
        // A checkbox accepts "Checked" and refuses "yes" and null.
        assertTrue(item.validate("Checked"));
        assertFalse(item.validate("yes"));
        assertFalse(item.validate(null));
        item.type = "list";
        item.items = "celsius,fahrenheit";
        // A list value must be one of the comma-separated items, compared without letter case.
        assertTrue(item.validate("FAHRENHEIT"));
        assertFalse(item.validate("kelvin"));
        item.type = "number";
        assertTrue(item.validate("-3.5"));
        // A number may carry a sign and a fraction but needs a digit before the point, so ".5" is
        // refused.
        assertFalse(item.validate(".5"));
        item.type = "color";
        assertTrue(item.validate("#ff0000"));
        // Colour accepts both "#ff0000" and a plain number such as "12", and refuses "zz".
        assertTrue(item.validate("12"));
        assertFalse(item.validate("zz"));
        item.type = "text";
        assertTrue(item.validate(""));
        item.type = "slider";
        // The test expects the "slider" type to refuse "1".
        assertFalse(item.validate("1"));
    }

    @Test
    public void adaptersShowTheirColoursAndImages() {
        WatchFaceCompanionConfigActivity screen = open(PEER).get();
        ColorListAdapter colours = new ColorListAdapter(screen,
                new ArrayList<>(Arrays.asList("#ffff0000", "#ff00ff00")), new ArrayList<>(Arrays.asList("Red", "Green")));
        View row = colours.getView(1, null, null);
        assertEquals("Green", ((android.widget.TextView) row.findViewById(R.id.text)).getText().toString());
        // The row is measured and laid out at 400 px wide before drawing, because centrePixel
        // cannot draw a view of zero size.
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 400, row.getMeasuredHeight());
        assertEquals(0xff00ff00, centrePixel(row.findViewById(R.id.circle)));

        ImageListAdapter images = new ImageListAdapter(screen,
                new ArrayList<>(Arrays.asList("accent_red.png", "nothing.png")), new ArrayList<>(Arrays.asList("Red", "None")));
        assertNotNull(((ImageView) images.getView(0, null, null).findViewById(R.id.icon)).getDrawable());
        // An asset that does not exist gives an image view with no drawable, not an error.
        assertEquals(null, ((ImageView) images.getView(1, null, null).findViewById(R.id.icon)).getDrawable());
    }
}
