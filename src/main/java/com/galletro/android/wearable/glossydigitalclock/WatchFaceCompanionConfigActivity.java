/*
 * Builds a phone-side settings screen for a wearable watch face from a theme archive in the app's
 * assets, and sends the chosen settings to the watch. onCreate opens the archive through
 * ZipDataLoader, parses its XML config into theme lists, gallery sizes and configItem objects,
 * restores stored values and decodes the thumbnails. onAttachedToWindow then inserts a theme grid
 * and one row per config item ahead of the "more" button, and calls loadPrefs again so the new
 * rows show the stored values. A user change updates the item's value and goes through
 * sendConfigUpdateMessage, which either messages the watch over the Wearable message API or
 * handles the key on the phone, and then saves all values to the default shared preferences.
 * Stored values are keyed by item position and are restored only when the saved app and clock
 * versions match the current ones.
 */
package com.galletro.android.wearable.glossydigitalclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.wearable.view.CircledImageView;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.colorpicker.ColorPickerDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Activity that owns the whole flow: it is its own Google API connection listener and its own
 * callback for the data item read in onConnected. Parsed config, decoded bitmaps and the current
 * selection live in fields that are shared by the lifecycle methods, the view builders and the
 * click listeners.
 */
public class WatchFaceCompanionConfigActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<DataApi.DataItemResult> {



    /**
     * Log tag used throughout; most debug output is written only when Log.isLoggable reports DEBUG
     * enabled for this tag.
     */
    private static final String TAG = "WatchFaceCompanion";




    /**
     * Path used both for messages sent to the watch and for the data item URI read back in
     * onConnected, so both sides must agree on it.
     */
    public static final String PATH_WITH_FEATURE = "/watchfacecfg/Simple";
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; message sends before a
     * connection exists have no effect that this class can observe.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Node id of the watch, read from the launching intent's extras. It stays null when the
     * activity is opened without that extra, in which case no message is sent and onConnected
     * shows the no-device dialog.
     */
    private String mPeerId;

    /**
     * Theme display names, keyed 0..n-1 in the order the theme elements appear in the XML. This
     * array stays null when the archive has no XML config, and onAttachedToWindow, savePrefs and
     * loadPrefs test it for null before using themes.
     */
    private SparseArray themeNames=null;
    /**
     * Theme ids at the same keys as themeNames. The grid position of a tapped theme is looked up
     * here to get the value sent under the "theme" key.
     */
    private SparseArray themeIds=null;

    /**
     * Archive file names of the square thumbnails, at the same keys as themeNames.
     */
    private SparseArray themeBitmapsSquare=null;
    /**
     * Archive file names of the round thumbnails, at the same keys as themeNames.
     */
    private SparseArray themeBitmapsRound=null;

    /**
     * Bitmaps decoded from themeBitmapsSquare in onCreate. The grid adapter shows these.
     */
    private SparseArray themeImagesSquare=null;
    /**
     * Bitmaps decoded from themeBitmapsRound in onCreate; the grid is fed the square set, not
     * these.
     */
    private SparseArray themeImagesRound=null;

    /**
     * Grid created in onAttachedToWindow only when at least one theme was parsed; the click
     * listener reads it back to find the previously highlighted cell.
     */
    GridView gridview=null;
    View lastSelectedview;
    int firstId=1911;
    /**
     * Grid position of the selected theme; -1 until setGridAdapterSelection finds a match or falls
     * back to position 0.
     */
    int lastSelected=-1;
    /**
     * Highlight colour passed to the grid adapter, read from R.color.green in onCreate.
     */
    int selectionColor=0;
    /**
     * Id of the selected theme. It is restored from the "theme" preference, from a config item
     * whose command is "theme", or from a grid tap, and it is written back by savePrefs.
     */
    String curTheme="";
    /**
     * versionName of the installed package. It is stored with the preferences so that loadPrefs
     * can skip values saved by another version; it stays null if the package lookup fails.
     */
    private String curAppVersion = null;
    /**
     * Last status text from parsing; it is only written to the log.
     */
    String errMessage= null;

    /**
     * Grid adapter, filled in onCreate and attached to the grid in onAttachedToWindow.
     */
    ImageAdapter imgAdapter = null;
    /**
     * configItem objects keyed 0..n-1 in XML order. The key doubles as the preference name suffix
     * ("item0", "item1", ...), so moving items around in the XML shifts which stored value each
     * one receives.
     */
    SparseArray ConfigItems=null;

    /**
     * Loader over the theme archive. It is also published to DigitalWatchUtil, from where the
     * image-list code reads it.
     */
    IImageClockLoader ClockImageloader;

    /**
     * Gallery layout defaults; a gallery element in the XML replaces all five of them.
     */
    int galleryColumns=2;
    int galleryImgSize=350;
    int galleryImgPadding=8;
    /**
     * Grid height in pixels; 0 means onAttachedToWindow uses one third of the space left for
     * content.
     */
    int galleryHeight =0;
    /**
     * Grid background colour, parsed once from an opaque dark grey hex string.
     */
    int galleryBackground= Color.parseColor("#ff494949");

    /**
     * Button whose dialog is open. Dialog callbacks relabel it after a choice, so it is set on
     * every click before the dialog is built.
     */
    Button lastClickedButton=null;
    /**
     * Vertical layout inside the settings ScrollView, holding one row per config item; it is
     * tagged "container" so that other methods can find it again.
     */
    LinearLayout container=null;

    Handler handler = new Handler();

    String lastCfgChange=null;


    /**
     * Reads the app version, loads the theme archive, parses its embedded XML, restores
     * preferences, decodes the thumbnails, prepares the grid adapter and the API client, and sets
     * the static layout. The dynamic rows are added later in onAttachedToWindow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "lifecycle - onCreate");
        }
        // A failed lookup only prints the stack trace and leaves curAppVersion null, which later
        // makes the version check in loadPrefs fail, so no stored item values get restored.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            curAppVersion = info.versionName;
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "cur Version:" + curAppVersion);
            }
        } else
            {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "cur Version: null!!!");
                }
            }

            // The archive is read from application assets by fixed name; its contents supply both
            // the XML config and every image used on this screen.
            AssetManager assetManager = getApplicationContext().getAssets();
            InputStream xmlFile = null;
            String xml_name = "themes.zip";
            // Read before parsing so the adapter can receive it once it exists.
            selectionColor = getResources().getColor(R.color.green);
            try {
                xmlFile = assetManager.open(xml_name);
                // The static copy lets the image-list rows and setCircleViewImage use the same
                // loader.
                ClockImageloader = ZipDataLoader.load(xmlFile);
                // On IOException only the error message is recorded and the loader field keeps its
                // prior value.
                DigitalWatchUtil.ClockImageloader = ClockImageloader;
            } catch (IOException e) {
                errMessage = "E:Xml new";
                Log.d(TAG, errMessage);
                e.printStackTrace();
            }




            // Bytes of the XML config held in the archive; a null result skips parsing, and the
            // theme and item arrays then stay null.
            byte[] xmlCode = ClockImageloader.getXMLConfig();
            if (xmlCode != null) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, String.format("xmlCode len %d", xmlCode.length));
                }

                // The bytes are fed to a fresh pull parser with no declared encoding, so the
                // parser works the encoding out from the document itself.
                XmlPullParser parser = Xml.newPullParser();
                try {
                    // If setInput fails the error is logged and parsing still runs, so the loop
                    // below would then fail and be caught by its own handler.
                    parser.setInput(new ByteArrayInputStream(xmlCode), null);
                } catch (XmlPullParserException e) {
                    errMessage = "E:Invalid Xml";
                    Log.d(TAG, errMessage);
                    e.printStackTrace();
                }



                // All result arrays are created before parsing starts, so a parse that fails
                // partway still leaves non-null, partly filled arrays.
                themeNames=new SparseArray();
                themeIds=new SparseArray();

                themeBitmapsSquare = new SparseArray();
                themeBitmapsRound = new SparseArray();

                themeImagesSquare=new SparseArray();
                themeImagesRound=new SparseArray();

                // Holds one configItem for each configItem element, in document order.
                ConfigItems = new SparseArray();

                try {
                    // Pull loop: it reads events until END_DOCUMENT, acts only on END_TAG events,
                    // and any exception ends the loop while keeping the entries already appended.
                    int event = parser.getEventType();
                    String name=null;
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_TAG:
                                break;
                            case XmlPullParser.TEXT:
                                parser.getText();
                                break;
                            // Elements are handled when their closing event arrives; START_TAG and
                            // TEXT events do not touch the result arrays.
                            case XmlPullParser.END_TAG:
                                name = parser.getName();
                                if (Log.isLoggable(TAG, Log.DEBUG)) {
                                    Log.d(TAG, String.format("XML Tag %s", name));
                                }
                                // Tag names "theme" and "gallery" are matched case-sensitively,
                                // while "configItem" is matched ignoring case.
                                if (name.equals("theme")) {
                                    String theme_name = parser.getAttributeValue(null, "name");
                                    String theme_id = parser.getAttributeValue(null, "id");
                                    String theme_thumbnail_s = parser.getAttributeValue(null, "square");
                                    String theme_thumbnail_r = parser.getAttributeValue(null, "round");

                                    // A theme is kept only if it has all four attributes; a theme
                                    // missing any of them is dropped without a log entry.
                                    if ((theme_name != null) && (theme_id != null) && (theme_thumbnail_s != null) && (theme_thumbnail_r != null)) {
                                        themeNames.append(themeNames.size(), theme_name);
                                        themeIds.append(themeIds.size(), theme_id);
                                        // Both thumbnail arrays are keyed by the round array's
                                        // size before this theme is added, which equals the key
                                        // used for the name and id, so the four arrays stay
                                        // aligned by position.
                                        themeBitmapsSquare.append(themeBitmapsRound.size(), theme_thumbnail_s);
                                        themeBitmapsRound.append(themeBitmapsRound.size(), theme_thumbnail_r);
                                        errMessage = "theme: "+theme_name;
                                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                                            Log.d(TAG, errMessage);
                                        }
                                    }
                                } else
                                  if (name.equals("gallery")) {
                                      // All five gallery attributes are required: a missing or
                                      // non-numeric value throws, and the outer catch then stops
                                      // parsing, keeping what was read before.
                                      galleryColumns=Integer.parseInt(parser.getAttributeValue(null, "columns"));
                                      galleryImgSize=Integer.parseInt(parser.getAttributeValue(null, "imagesize"));
                                      galleryImgPadding=Integer.parseInt(parser.getAttributeValue(null, "padding"));
                                      galleryHeight =Integer.parseInt(parser.getAttributeValue(null, "height"));
                                      galleryBackground = Color.parseColor(parser.getAttributeValue(null, "bgcolor"));
                                } else
                                    if (name.equalsIgnoreCase("configItem")) {
                                        // Each XML attribute is copied by reflection into the
                                        // public configItem field with the same name, so adding a
                                        // setting only needs a matching public field.
                                        configItem newCfgItem = new configItem();
                                        Class cls = newCfgItem.getClass();
                                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                                            String attr = parser.getAttributeName(i);
                                            // getField throws for an attribute with no public
                                            // field of that name; the outer catch then ends
                                            // parsing, and this element and all later ones are
                                            // lost.
                                            Field curfld = cls.getField(attr);
                                            if (curfld != null) {
                                                String val = parser.getAttributeValue(i);
                                                // Class.toString gives "class java.lang.String" for
                                                // String fields and the bare name "int" for the
                                                // primitive int, which is how the two supported
                                                // field types are told apart.
                                                String varType = curfld.getType().toString();
                                                // Example: columns="3" on an int field is stored as
                                                // 3 via parseInt, while a String field takes the
                                                // text as it stands; fields of any other type are
                                                // logged and left untouched.
                                                if (varType.equalsIgnoreCase("class java.lang.String")) {
                                                    curfld.set(newCfgItem, val);
                                                } else if (varType.equalsIgnoreCase("int")) {
                                                    curfld.setInt(newCfgItem, Integer.parseInt(val));
                                                } else
                                                    Log.d(TAG, "unsupported type= " + varType);
                                            }
                                        }
                                        // The key is the current size, so items stay numbered
                                        // 0..n-1 in document order.
                                        ConfigItems.append(ConfigItems.size(), newCfgItem);
                                    }

                                break;

                        }
                        // Advancing after the switch means a failure in the handling of any event
                        // is caught by the same catch below.
                        event = parser.next();

                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                            Log.d(TAG, String.format("Xml Parser event %d", event));
                        }
                    }
                    errMessage = "xml parsed ok";
                    Log.d(TAG, errMessage);
                } catch (Exception e) {
                    // Any parse or reflection error lands here, leaving the arrays with whatever
                    // was appended before the error.
                    e.printStackTrace();
                    errMessage = "E:Xml parse error";
                    Log.d(TAG, errMessage);
                }

            } else
            {
                // Without an XML config the theme and item arrays stay null.
                errMessage = "No XML Config";
                Log.d(TAG, errMessage);
            }

        // Restores values into the config items before any view exists; the container lookup
        // inside finds nothing at this point, so only the item values and the local commands are
        // applied.
        loadPrefs();

        // Decodes every square thumbnail by file name through the loader, keeping the same keys as
        // the name array.
        for (int i=0;i<themeBitmapsSquare.size();i++) {

            Bitmap bmp = ClockImageloader.getImage((String)themeBitmapsSquare.get(i));
            themeImagesSquare.append(i, bmp);
        }

        // Round thumbnails are decoded the same way and kept at the same keys.
        for (int i=0;i<themeBitmapsRound.size();i++) {

            Bitmap bmp = ClockImageloader.getImage((String)themeBitmapsRound.get(i));
            themeImagesRound.append(i, bmp);
        }


        // The adapter scales each thumbnail to a square of galleryImgSize pixels with
        // galleryImgPadding around it, as set from the XML or the defaults.
        imgAdapter=new ImageAdapter(this);
        imgAdapter.selectionColor=selectionColor;
        imgAdapter.ScaleWidth=galleryImgSize;
        imgAdapter.ScaleHeight=galleryImgSize;
        imgAdapter.Padding=galleryImgPadding;
        // Only the square thumbnails are shown in the grid.
        imgAdapter.setImages(themeImagesSquare);

        // The watch node id comes from an extra of the launching intent.
        mPeerId = getIntent().getStringExtra("android.support.wearable.watchface.extra.PEER_ID");

        // The client is only built here; it is connected in onStart and disconnected in onStop,
        // and this activity receives its connection callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        // The watch face component is read from the intent but is not used further in this method.
        ComponentName watchFace = getIntent().getParcelableExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT");

        // Loads the static layout, which holds the top layout and the "more" button that the
        // dynamic views are inserted before.
        setContentView(R.layout.activity_digital_watch_face_config);
    }



    /**
     * Builds the dynamic part of the screen: a theme header and grid when themes exist, then a
     * settings header and a scrollable list with one row per config item. Each view is inserted
     * just before the "more" button, so the button stays last. The last step calls loadPrefs so
     * that these rows show the stored values.
     */
    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "lifecycle - onAttachedToWindow");
        }
        // The static layout must provide topLayout and morebutton; the new views go into topLayout
        // at the button's index.
        LinearLayout mainLayout=(LinearLayout) findViewById(R.id.topLayout);
        Button moreButton=(Button) findViewById(R.id.morebutton);


        // Index of the button; views added at this index push it down, so the index is read again
        // before each later insertion.
        int lastidx=mainLayout.indexOfChild(moreButton);

        // Display size in pixels; the width becomes the grid and scroll width.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // The visible frame's top gives the status bar height, and the content view's top minus it
        // gives the title bar height.
        Rect rect = new Rect();
        Window win = getWindow();  // Get the Window
        win.getDecorView().getWindowVisibleDisplayFrame(rect);

        // Get the height of Status Bar
        int statusHeight = rect.top;

        int contentViewTop =
                win.findViewById(Window.ID_ANDROID_CONTENT).getTop();

        // Get the height of Title Bar
        int titleHeight = contentViewTop - statusHeight;

        // Example: a height of 1920 with a status bar of 72, content top 240 (title 168) and a
        // 144-pixel button leaves 1920-72-168-144 = 1536 pixels.
        height=height-statusHeight-titleHeight;

        height=height-moreButton.getHeight();


        if ((themeNames!=null) && (themeNames.size()>0)) {

            // With no height from the XML the grid takes a third of the remaining space, e.g.
            // 1536/3 = 512 pixels.
            if (galleryHeight ==0) galleryHeight = height/3;

            int scrollHeight=height-galleryHeight;


            // Header above the theme grid: centred, large white text on dark grey, full width.
            TextView header=new TextView(this);
            header.setText(R.string.themes_tab_text);
            header.setGravity(align2Gravity("center"));
            header.setBackgroundColor(Color.parseColor("#ff303030"));
            header.setPaddingRelative(10, 10, 10, 10);

            header.setTextAppearance(this, android.R.style.TextAppearance_Large);

            header.setTextColor(Color.parseColor("#ffffffff"));
            header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT  ));

            // Inserting at the button's index places the header directly above the button.
            mainLayout.addView(header, lastidx);

            scrollHeight=scrollHeight-header.getHeight();

            // Grid cells are 160 pixels wide with 10-pixel gaps, and the column count comes from
            // the gallery settings; stretch mode widens the columns to fill the width.
            gridview = new GridView(this);
            gridview.setBackgroundColor(galleryBackground);
            gridview.setColumnWidth(160);
            gridview.setVerticalSpacing(10);
            gridview.setHorizontalSpacing(10);
            gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // The grid is as wide as the display and galleryHeight tall.
            gridview.setLayoutParams(new LinearLayout.LayoutParams(width, galleryHeight ));
            gridview.setSelector(R.color.green);
            // Turns curTheme into lastSelected before the grid and adapter are told which cell is
            // selected.
            setGridAdapterSelection();
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "lastSelected="+lastSelected);
            }
            gridview.setNumColumns(galleryColumns);
            gridview.setAdapter(imgAdapter);
            gridview.setDrawSelectorOnTop(false);
            // Both the grid and the adapter get the restored position so the highlight matches the
            // stored theme.
            gridview.setSelection(lastSelected);
            imgAdapter.setSelection(lastSelected);
            // A tap moves the highlight, records the new position, and sends that theme's id to
            // the watch under the key "theme".
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                        Log.d(TAG, "position="+position+" lastSelected="+lastSelected+" gridview="+gridview);
                                                    }
                                                    // getChildAt counts only the children on screen, so
                                                    // the absolute position is shifted by the first
                                                    // visible one; e.g. lastSelected 5 with first
                                                    // visible position 4 gives child 1, and a cell
                                                    // scrolled out of view yields null.
                                                    View lastSelectedView=gridview.getChildAt(lastSelected-gridview.getFirstVisiblePosition());
                                                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                        Log.d(TAG, "lastSelectedView="+lastSelectedView);
                                                    }
                                                    // Clears the highlight on the previous cell, when it
                                                    // is shown, before the adapter is told about the new one.
                                                    if (lastSelectedView!=null) lastSelectedView.setBackgroundColor(0);
                                                    // The position is recorded before the adapter is
                                                    // told, so later taps clear the right cell.
                                                    lastSelected=position;
                                                    imgAdapter.setSelection(position);
                                                    gridview.requestFocusFromTouch();
                                                    gridview.setSelection(position);
                                                    // themeIds shares its keys with the grid positions,
                                                    // so the tapped position maps straight to a theme
                                                    // id.
                                                    curTheme=(String)themeIds.get(position);
                                                    // The theme goes through the same path as other
                                                    // settings, which also saves the preferences.
                                                    sendConfigUpdateMessage("theme",curTheme);

                                                }
                                            }
            );


            // The header insertion moved the button down one place, so its index is read again.
            lastidx=mainLayout.indexOfChild(moreButton);

            mainLayout.addView(gridview, lastidx);

        }

        // Runs only when at least one config item was parsed; ConfigItems must not be null here.
        if (ConfigItems.size()>0) {

                // Settings header: left-aligned, large dark text on light grey, full width.
                TextView optheader = new TextView(this);

                optheader.setText(R.string.settings_text);

                optheader.setGravity(align2Gravity("left"));

                optheader.setBackgroundColor(Color.parseColor("#fff4f4f4"));
                optheader.setPaddingRelative(10, 10, 10, 10);

                optheader.setTextAppearance(this, android.R.style.TextAppearance_Large);

                optheader.setTextColor(Color.parseColor("#ff333333"));

                optheader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));



                // The index is fetched again because earlier insertions moved the button.
                lastidx = mainLayout.indexOfChild(moreButton);


                mainLayout.addView(optheader, lastidx);
                // The ScrollView has weight 1, so it takes the height left in the top layout; the
                // tags "scroll" and "container" are how the other methods find it and its child
                // again.
                ScrollView scroll = new ScrollView(this);
                scroll.setLayoutParams(new LinearLayout.LayoutParams(width,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                scroll.setTag("scroll");

                // Vertical holder for the item rows; a ScrollView accepts only one direct child,
                // so rows go here rather than into the ScrollView.
                container = new LinearLayout(this);
                container.setOrientation(LinearLayout.VERTICAL);
                container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                container.setTag("container");

                // The container is placed inside the ScrollView before the ScrollView is inserted
                // above the button.
                scroll.addView(container);

                lastidx = mainLayout.indexOfChild(moreButton);

                mainLayout.addView(scroll, lastidx);

                // Creates one row per item in key order. Each row's label view is tagged with the
                // item's displayname, which loadPrefs uses to find the row again, so two items
                // with the same displayname share a lookup.
                for (int i = 0; i < ConfigItems.size(); i++) {
                    final configItem curItem = (configItem) ConfigItems.get(i);


                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "curitem=" + curItem);
                    }
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "display=" + curItem.displayname);
                    }
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "value=<" + curItem.value + ">");
                    }

                    // Country-based defaults are set before the row is built and may later be
                    // replaced by a stored value when loadPrefs restores it.
                    if (curItem.command != null) {
                        // Example: a device reporting "US" gets "fahrenheit" as the temperature
                        // unit before any stored value is applied.
                        if (curItem.command.equalsIgnoreCase("temperatureunit") && currentCountry().equalsIgnoreCase("US")) {
                            curItem.value = "fahrenheit";
                        }
                        // Each comparison calls currentCountry again, so this check can start up
                        // to six getprop processes.
                        if (curItem.command.equalsIgnoreCase("ampm"))
                            if (currentCountry().equalsIgnoreCase("US") ||
                                    currentCountry().equalsIgnoreCase("GB") ||
                                    currentCountry().equalsIgnoreCase("AU") ||
                                    currentCountry().equalsIgnoreCase("NZ") ||
                                    currentCountry().equalsIgnoreCase("IN") ||
                                    currentCountry().equalsIgnoreCase("CA")) {
                                curItem.value = "checked";
                            }
                    }
                        // type must be non-null; "radio" and any type not listed here add no row.
                        switch (curItem.type.toLowerCase()) {
                            case "radio":

                                break;
                            // Checkbox row: a label with weight 1 on the left and a checkbox on
                            // the right, all in one horizontal layout that handles the tap.
                            case "checkbox":

                                final LinearLayout chbox = new LinearLayout(this);
                                chbox.setOrientation(LinearLayout.HORIZONTAL);
                                chbox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                TextView chtext = new TextView(this);
                                chtext.setText(curItem.displayname);
                                chtext.setGravity(Gravity.LEFT);
                                chtext.setBackgroundColor(Color.parseColor(curItem.bgcolor));
                                chtext.setPaddingRelative(10, 10, 10, 10);
                                chtext.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                                chtext.setTextColor(Color.parseColor(curItem.color));
                                chtext.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                                chbox.addView(chtext);
                                // The checkbox has no text of its own and uses a custom button
                                // drawable; the label sits beside it.
                                CheckBox ch = new CheckBox(this);
                                ch.setText("");
                                ch.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                ch.setBackgroundColor(Color.parseColor(curItem.bgcolor));
                                ch.setPaddingRelative(10, 20, 10, 10);
                                ch.setTextColor(getResources().getColor(R.color.white));
                                ch.setButtonDrawable(R.drawable.custom_checkbox);
                                ch.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                // The checkbox itself takes no clicks or focus, so a tap anywhere
                                // on the row reaches the row's listener.
                                ch.setClickable(false);
                                ch.setFocusable(false);
                                chbox.addView(ch);
                                chbox.setPadding(0, 20, 0, 20);
                                chbox.setBackgroundColor(Color.parseColor(curItem.bgcolor));
                                chbox.setClickable(true);
                                chbox.setFocusable(true);
                                // Only the string "checked", in any case, ticks the box; any other
                                // value leaves it unticked.
                                if (curItem.value.equalsIgnoreCase("checked")) ch.setChecked(true);


                                // Toggles the checkbox, sends the change and records the new
                                // value. Items with an items list send a "hide" command naming
                                // those items, while the others send their own command with "true"
                                // or "false".
                                chbox.setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {
                                                                 if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                                     Log.d(TAG, "onClick");
                                                                 }
                                                                 LinearLayout layout = (LinearLayout) v;
                                                                 // Child 1 is the checkbox because the label was
                                                                 // added first.
                                                                 CheckBox ch = (CheckBox) layout.getChildAt(1);
                                                                 if (ch instanceof CheckBox) {
                                                                     if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                                         Log.d(TAG, "onClick checkbox");
                                                                     }
                                                                     if (curItem.items != null) {
                                                                         if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                                             Log.d(TAG, "onClick items != null");
                                                                         }
                                                                         // Example: items "date,battery" sends hide =
                                                                         // "false,date,battery" when ticking and
                                                                         // "true,date,battery" when unticking.
                                                                         if (!ch.isChecked()) {
                                                                             sendConfigUpdateMessage("hide", "false," + curItem.items);
                                                                             curItem.value = "checked";
                                                                             ch.setChecked(true);
                                                                         } else {
                                                                             ch.setChecked(false);
                                                                             sendConfigUpdateMessage("hide", "true," + curItem.items);
                                                                             curItem.value = "unchecked";

                                                                         }
                                                                     } else {
                                                                         if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                                             Log.d(TAG, "onClick items == null");
                                                                         }


                                                                         // Without items the item's own command carries
                                                                         // "true" when ticked and "false" when unticked.
                                                                         if (!ch.isChecked()) {
                                                                             ch.setChecked(true);
                                                                             sendConfigUpdateMessage(curItem.command, "true");
                                                                             curItem.value = "checked";
                                                                         } else {
                                                                             ch.setChecked(false);
                                                                             sendConfigUpdateMessage(curItem.command, "false");
                                                                             curItem.value = "unchecked";
                                                                         }
                                                                     }


                                                                 }
                                                             }


                                                         }
                                );


                                container.addView(chbox);
                                // The tag goes on the checkbox itself, not the row, because
                                // loadPrefs casts the tagged view to CheckBox.
                                ch.setTag(curItem.displayname);

                                curItem.id = ch.getId();


                                break;
                            // Button row: the label is rendered as HTML, and a tap runs the item's
                            // command on the phone with the item's value; nothing is sent to the
                            // watch.
                            case "button":
                                final Button btn = new Button(this);

                                Log.d(TAG, "button " + curItem.displayname);

                                btn.setText(Html.fromHtml(curItem.displayname));


                                //Make an action by clicking on the button
                                btn.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               Log.d(TAG, "Click on button " + curItem.displayname);
                                                               // processConfigMessage acts only on the keys
                                                               // weatherperiod, checkweather and showimage; any
                                                               // other command is just logged.
                                                               processConfigMessage(curItem.command, curItem.value);
                                                           }
                                                       }
                                );

                                btn.setGravity(Gravity.LEFT);
                                btn.setBackgroundColor(Color.parseColor(curItem.bgcolor));

                                btn.setPaddingRelative(10, 10, 10, 10);

                                btn.setTextColor(getResources().getColor(R.color.white));

                                btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT  ));

                                container.addView(btn);
                                btn.setTag(curItem.displayname);

                                break;
                            // List row: a button labelled with the item's name and its current
                            // choice, which opens a dialog of the display items.
                            case "list":
                                Button btnList = new Button(this);

                                String txt = curItem.displayname;
                                // A "%s" in displayname marks where the chosen value is shown, on
                                // a second, smaller line.
                                if (curItem.displayname.indexOf("%s") >= 0) {
                                    String[] items = curItem.items.split(",");
                                    String[] d_items = curItem.displayitems.split(",");

                                    String value = curItem.value;
                                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                                        Log.d(TAG, "value=<"+value+">");
                                    }
                                    // Maps the stored value to its display text by index; e.g.
                                    // items "c,f", displayitems "Celsius,Fahrenheit" and value "f"
                                    // give "Fahrenheit". A value matching no item is shown as it
                                    // stands.
                                    for (int j = 0; j < items.length; j++) {
                                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                                            Log.d(TAG, "<"+items[j]+">");
                                        }
                                        if (items[j].equalsIgnoreCase(value)) {
                                            value = d_items[j];
                                            break;
                                        }
                                    }

                                    // Example: "Units %s" becomes "Units <br/><small>%s", is
                                    // filled with "Fahrenheit" and closed with "</small>", so
                                    // fromHtml shows the name and the value on two lines.
                                    String template = curItem.displayname.replace("%s", "<br/><small>%s");
                                    btnList.setText(Html.fromHtml(String.format(template, value) + "</small>"));
                                } else {
                                    btnList.setText(txt);
                                }


                                //Make an action by clicking on the button
                                btnList.setOnClickListener(new View.OnClickListener() {
                                                               // items and displayitems are split again on each
                                                               // click; a choice stores the raw item, relabels the
                                                               // clicked button and sends the raw item to the
                                                               // watch.
                                                               @Override
                                                               public void onClick(final View v) {

                                                                   // Stored in a field so the dialog callback below
                                                                   // knows which button to relabel.
                                                                   lastClickedButton = (Button) v;
                                                                   if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                                       Log.d(TAG, "items="+curItem.items);
                                                                   }
                                                                   if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                                       Log.d(TAG, "displayItems="+curItem.displayitems);
                                                                   }
                                                                   // items and displayitems must split into lists of
                                                                   // the same length; the dialog's index is used in
                                                                   // both.
                                                                   final String[] items = curItem.items.split(",");
                                                                   final CharSequence[] displayItems = curItem.displayitems.split(",");

                                                                   AlertDialog.Builder builder = new AlertDialog.Builder(WatchFaceCompanionConfigActivity.this);

                                                                   builder.setTitle(curItem.title)
                                                                           .setItems(displayItems, new DialogInterface.OnClickListener() {
                                                                               @Override
                                                                               public void onClick(DialogInterface dialog, int which) {
                                                                                   // which is the index of the chosen row in the
                                                                                   // dialog, which equals its index in items.
                                                                                   curItem.value = items[which];
                                                                                   if (curItem.displayname.indexOf("%s") >= 0) {
                                                                                       String template = curItem.displayname.replace("%s", "<br/><small>%s");
                                                                                       lastClickedButton.setText(Html.fromHtml(String.format( template,displayItems[which])+"</small>"));
                                                                                   }
                                                                                   sendConfigUpdateMessage(curItem.command, items[which]);


                                                                               }
                                                                           }).show();
                                                               }
                                                           }
                                );

                                btnList.setGravity(Gravity.LEFT);
                                btnList.setBackgroundColor(Color.parseColor(curItem.bgcolor));

                                btnList.setPaddingRelative(10, 10, 10, 10);
                                btnList.setTextColor(getResources().getColor(R.color.white));

                                btnList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT  ));

                                container.addView(btnList);
                                curItem.id = btnList.getId();

                                btnList.setTag(curItem.displayname);
                                break;
                            // Colour row: a circle showing the current colour, then a button that
                            // opens a colour picker seeded with that colour.
                            case "color": {
                                final LinearLayout colorList = new LinearLayout(this);
                                colorList.setOrientation(LinearLayout.HORIZONTAL);
                                colorList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


                                Button btnList2 = new Button(this);

                                String txt2 = curItem.displayname;
                                btnList2.setText(txt2);

                                btnList2.setGravity(Gravity.LEFT);
                                btnList2.setBackgroundColor(Color.parseColor(curItem.bgcolor));

                                btnList2.setPaddingRelative(10, 10, 10, 10);
                                btnList2.setTextColor(getResources().getColor(R.color.white));

                                btnList2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                                // A value that Color.parseColor rejects shows a black circle.
                                CircledImageView circle = new CircledImageView(this);
                                try {
                                    circle.setCircleColor(Color.parseColor(curItem.value));
                                } catch (IllegalArgumentException e) {
                                    circle.setCircleColor(Color.parseColor("#ff000000"));
                                }

                                circle.setCircleRadius(35);
                                circle.setCircleBorderColor(Color.parseColor("#ffc0c0c0"));
                                circle.setCircleBorderWidth(2);
                                circle.setForegroundGravity(Gravity.CENTER_HORIZONTAL);
                                circle.setPaddingRelative(10, 10, 10, 10);
                                circle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                circle.setBackgroundColor(Color.parseColor(curItem.bgcolor));
                                // Tagged "clr" plus displayname so that setCircleViewColor and
                                // loadPrefs can find the circle.
                                circle.setTag("clr" + curItem.displayname);
                                Log.d(TAG, "created circle (clr"+curItem.displayname+")="+circle);

                                colorList.addView(circle);
                                colorList.addView(btnList2);

                                container.addView(colorList);

                                // Each tap parses the current value as the starting colour; a
                                // choice is stored as hex text, sent to the watch and drawn on the
                                // circle.
                                btnList2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        // Color.parseColor throws IllegalArgumentException for a
                                        // value it cannot parse, and that exception is not caught
                                        // in this listener.
                                        int initialColor = Color.parseColor(curItem.value);
                                        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(WatchFaceCompanionConfigActivity.this, initialColor, new ColorPickerDialog.OnColorSelectedListener() {
                                            @Override
                                            public void onColorSelected(int color) {
                                                // %x prints the int as unsigned hex; e.g. opaque
                                                // red, -65536, becomes "#ffff0000".
                                                curItem.value = String.format("#%x", color);
                                                sendConfigUpdateMessage(curItem.command, curItem.value);
                                                // The circle is found again by tag rather than
                                                // through a captured reference.
                                                setCircleViewColor("clr"+curItem.displayname, curItem.value);
                                            }
                                        });

                                        colorPickerDialog.show();
                                    }

                                });


                                curItem.id = btnList2.getId();

                                btnList2.setTag(curItem.displayname);
                                break;

                            }
                            // Colour-list row: a circle showing the colour tied to the current
                            // choice, then a button that opens a list of named colours.
                            case "color-list": {
                                final LinearLayout colorList = new LinearLayout(this);
                                colorList.setOrientation(LinearLayout.HORIZONTAL);
                                colorList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


                                Button btnList2 = new Button(this);

                                String txt2 = curItem.displayname;
                                String[] d_items2 = curItem.displayitems.split(",");
                                String[] c_items2 = curItem.colorsitems.split(",");

                                String value = curItem.value;

                                // colorsitems runs parallel to items; the first colour is used
                                // when the value matches no item. Example: items "a,b", colours
                                // "#ff0000,#00ff00", value "b" gives "#00ff00", and value "z"
                                // gives "#ff0000".
                                String colorvalue=c_items2[0];
                                String[] a_items2 = curItem.items.split(",");
                                for (int j = 0; j < a_items2.length; j++) {
                                    if (a_items2[j].equalsIgnoreCase(curItem.value)) {
                                        colorvalue = c_items2[j];
                                        break;
                                    }
                                }


                                // The label shows the display text for the current value when the
                                // name has a "%s" marker.
                                if (curItem.displayname.indexOf("%s") >= 0) {

                                    for (int j = 0; j < a_items2.length; j++) {
                                        if (a_items2[j].equalsIgnoreCase(value)) {
                                            value = d_items2[j];
                                            break;
                                        }
                                    }

                                    String template = curItem.displayname.replace("%s", "<br/><small>%s");
                                    btnList2.setText(Html.fromHtml(String.format(template, value) + "</small>"));
                                } else {
                                    btnList2.setText(txt2);
                                }

                                // Lists for the adapter and the callback, split once at build
                                // time; the dialog always shows these, even if the item's strings
                                // change later.
                                final ArrayList<String> coloritems=new ArrayList<String>(Arrays.asList(curItem.colorsitems.split(",")));
                                final ArrayList<String>textitems=new ArrayList<String>(Arrays.asList(curItem.displayitems.split(",")));
                                final ArrayList<String>items=new ArrayList<String>(Arrays.asList(curItem.items.split(",")));

                                // The adapter shows each colour beside its display text.
                                ColorListAdapter arrayAdapter=new ColorListAdapter(this,coloritems,textitems);

                                btnList2.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(final View v) {

                                                                    // Kept so the dialog callback can relabel this
                                                                    // button.
                                                                    lastClickedButton = (Button) v;
                                                                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                                        Log.d(TAG, "items="+curItem.items);
                                                                    }
                                                                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                                                                        Log.d(TAG, "displayItems="+curItem.displayitems);
                                                                    }
                                                                    final CharSequence[] displayItems = curItem.displayitems.split(",");

                                                                    AlertDialog.Builder builder = new AlertDialog.Builder(WatchFaceCompanionConfigActivity.this);


                                                                    builder.setTitle(curItem.title)
                                                                            .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    // Stores the raw item as the value and its colour in
                                                                                    // valuecolor, both picked by the dialog index.
                                                                                    curItem.value = items.get(which);
                                                                                    curItem.valuecolor=coloritems.get(which);
                                                                                    String value= curItem.value;
                                                                                    // The inner repeat of the "%s" test is always true
                                                                                    // once inside this block.
                                                                                    if (curItem.displayname.indexOf("%s") >= 0) {
                                                                                        for (int j=0;j<items.size();j++){
                                                                                            if (items.get(j).equalsIgnoreCase(value))
                                                                                              {
                                                                                                  value=(String) displayItems[j];
                                                                                                  break;
                                                                                              }
                                                                                        }

                                                                                        if (curItem.displayname.indexOf("%s") >= 0) {
                                                                                            String template = curItem.displayname.replace("%s", "<br/><small>%s");
                                                                                            lastClickedButton.setText(Html.fromHtml(String.format(template, value) + "</small>"));
                                                                                        }
                                                                                    }
                                                                                    // The raw item, not its display text or colour, is
                                                                                    // what is sent to the watch.
                                                                                    sendConfigUpdateMessage(curItem.command, items.get(which));
                                                                                    // The circle is looked up by the "clrlist" prefix
                                                                                    // plus displayname, matching the tag set below.
                                                                                    setCircleViewColor("clrlist"+curItem.displayname,curItem.valuecolor);
                                                                                }
                                                                            }).show();
                                                                }


                                                            }
                                );


                                btnList2.setGravity(Gravity.LEFT);
                                btnList2.setBackgroundColor(Color.parseColor(curItem.bgcolor));

                                btnList2.setPaddingRelative(10, 10, 10, 10);
                                btnList2.setTextColor(getResources().getColor(R.color.white));

                                btnList2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));



                                // The circle colour comes from colorvalue picked above; an
                                // unparsable colour falls back to black.
                                CircledImageView circle = new CircledImageView(this);
                                try {
                                    circle.setCircleColor(Color.parseColor(colorvalue));
                                } catch (IllegalArgumentException e) {
                                    circle.setCircleColor(Color.parseColor("#ff000000"));
                                }

                                circle.setCircleRadius(35);
                                circle.setCircleBorderColor(Color.parseColor("#ffc0c0c0"));
                                circle.setCircleBorderWidth(2);
                                circle.setForegroundGravity(Gravity.CENTER_HORIZONTAL);
                                circle.setPaddingRelative(10, 10, 10, 10);
                                circle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                circle.setBackgroundColor(Color.parseColor(curItem.bgcolor));
                                // This tag is what setCircleViewColor and loadPrefs look up for
                                // colour-list circles.
                                circle.setTag("clrlist" + curItem.displayname);


                                colorList.addView(circle);
                                colorList.addView(btnList2);

                                container.addView(colorList);


                                curItem.id = btnList2.getId();

                                btnList2.setTag(curItem.displayname);


                                break;
                            }
                            // Image-list row: a 150-pixel thumbnail of the current choice next to
                            // a label; a tap on the row opens a list of images.
                            case "image-list": {
                                final LinearLayout imgList = new LinearLayout(this);
                                imgList.setOrientation(LinearLayout.HORIZONTAL);
                                // The row is fixed at 150 pixels tall to match the scaled
                                // thumbnail.
                                imgList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));


                                Button listItem = new Button(this);

                                String txt2 = curItem.displayname;
                                String[] d_items2 = curItem.displayitems.split(",");
                                // colorsitems holds archive image names for this type, parallel to
                                // items.
                                String[] img_items2 = curItem.colorsitems.split(",");

                                String value = curItem.value;

                                // The first image is the fallback when the value matches no item,
                                // the same rule as for colour lists.
                                String imagename=img_items2[0];
                                String[] a_items2 = curItem.items.split(",");
                                for (int j = 0; j < a_items2.length; j++) {
                                    if (a_items2[j].equalsIgnoreCase(curItem.value)) {
                                        imagename = img_items2[j];
                                        break;
                                    }
                                }


                                if (curItem.displayname.indexOf("%s") >= 0) {

                                    for (int j = 0; j < a_items2.length; j++) {
                                        if (a_items2[j].equalsIgnoreCase(value)) {
                                            value = d_items2[j];
                                            break;
                                        }
                                    }

                                    String template = curItem.displayname.replace("%s", "<br/><small>%s");
                                    listItem.setText(Html.fromHtml(String.format(template, value) + "</small>"));
                                } else {
                                    listItem.setText(txt2);
                                }

                                // Lists for the adapter and dialog callback, split once while the
                                // row is built.
                                final ArrayList<String> imgitems=new ArrayList<String>(Arrays.asList(curItem.colorsitems.split(",")));
                                final ArrayList<String>textitems=new ArrayList<String>(Arrays.asList(curItem.displayitems.split(",")));
                                final ArrayList<String>items=new ArrayList<String>(Arrays.asList(curItem.items.split(",")));

                                // The adapter shows each image beside its display text.
                                final ImageListAdapter arrayAdapter=new ImageListAdapter(this,imgitems,textitems);
                                // Row listener: a choice stores the item and its image name,
                                // relabels the row's button, sends the item, and redraws the
                                // thumbnail.
                                final View.OnClickListener imgListOnClickListener= new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View view) {
                                        LinearLayout layout = (LinearLayout) view;
                                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                                            Log.d(TAG, "items="+curItem.items);
                                        }
                                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                                            Log.d(TAG, "displayItems="+curItem.displayitems);
                                        }
                                        final CharSequence[] displayItems = curItem.displayitems.split(",");

                                        AlertDialog.Builder builder = new AlertDialog.Builder(WatchFaceCompanionConfigActivity.this);


                                        builder.setTitle(curItem.title)
                                                .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The image name is kept in valuecolor, the same
                                                        // field colour lists use for their colour.
                                                        curItem.value = items.get(which);
                                                        curItem.valuecolor=imgitems.get(which);
                                                        String value= curItem.value;
                                                        if (curItem.displayname.indexOf("%s") >= 0) {
                                                            for (int j=0;j<items.size();j++){
                                                                if (items.get(j).equalsIgnoreCase(value))
                                                                {
                                                                    value=(String) displayItems[j];
                                                                    break;
                                                                }
                                                            }

                                                            if (curItem.displayname.indexOf("%s") >= 0) {
                                                                String template = curItem.displayname.replace("%s", "<br/><small>%s");
                                                                // Child 1 of the row is the button, because the
                                                                // image was added first.
                                                                Button vchild=(Button) layout.getChildAt(1);
                                                                if (vchild instanceof Button) {
                                                                    vchild.setText(Html.fromHtml(String.format(template, value) + "</small>"));
                                                                }
                                                            }
                                                        }
                                                        sendConfigUpdateMessage(curItem.command, items.get(which));
                                                        // setCircleViewImage finds the thumbnail by "img"
                                                        // plus displayname.
                                                        setCircleViewImage(curItem.displayname,curItem.valuecolor);
                                                    }
                                                }).show();
                                    }


                                };
                                listItem.setGravity(Gravity.LEFT);
                                listItem.setBackgroundColor(Color.parseColor(curItem.bgcolor));


                                listItem.setPaddingRelative(10, 10, 10, 10);

                                listItem.setTextColor(getResources().getColor(R.color.white));

                                listItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));



                                ImageView img = new ImageView(this);


                                // An image name the archive lacks leaves the thumbnail empty.
                                if (DigitalWatchUtil.ClockImageloader.isFileExist(imagename)) {

                                    Bitmap bmp = DigitalWatchUtil.ClockImageloader.getImage(imagename);

                                    // Thumbnails are scaled to 150 by 150 pixels regardless of
                                    // their source size.
                                    bmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);

                                    BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), bmp);
                                    img.setImageDrawable(bmpDraw);
                                }


                                img.setMinimumHeight(150);
                                img.setMinimumWidth(150);
                                img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                img.setBackgroundColor(Color.parseColor(curItem.bgcolor));
                                img.setTag("img" + curItem.displayname);
                                // The image and button take no clicks or focus, so taps fall
                                // through to the row layout and its listener.
                                img.setClickable(false);
                                img.setFocusable(false);
                                listItem.setClickable(false);
                                listItem.setFocusable(false);


                                imgList.addView(img);
                                imgList.addView(listItem);
                                imgList.setClickable(true);
                                imgList.setFocusable(true);

                                imgList.setOnClickListener(imgListOnClickListener);

                                container.addView(imgList);


                                curItem.id = listItem.getId();

                                listItem.setTag(curItem.displayname);


                                break;
                            }
                        // Number row: a button whose dialog edits the value as signed decimal
                        // text.
                        case "number":

                            Button btnNumber = new Button(this);
                            txt = curItem.displayname;
                            // Unlike lists, the raw value is shown in the label with no lookup.
                            if (curItem.displayname.indexOf("%s") >= 0) {
                                String template = curItem.displayname.replace("%s", "<br/><small>%s");
                                btnNumber.setText(Html.fromHtml(String.format(template, curItem.value) + "</small>"));
                            } else {
                                btnNumber.setText(txt);
                            }


                            //Make an action by clicking on the button
                            btnNumber.setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(final View v) {


                                                                 lastClickedButton = (Button) v;


                                                                 final EditText input = new EditText(WatchFaceCompanionConfigActivity.this);
                                                                 // These flags are separate bits, so adding them
                                                                 // equals OR-ing them: digits with an optional sign
                                                                 // and decimal point.
                                                                 input.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_SIGNED + InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                                                 // The dialog opens with the current value; Ok stores
                                                                 // the text as typed, without parsing, and Cancel
                                                                 // changes nothing.
                                                                 input.setText(curItem.value);

                                                                 AlertDialog.Builder builder = new AlertDialog.Builder(WatchFaceCompanionConfigActivity.this);

                                                                 // Set up the input
                                                                 builder.setTitle(curItem.title).setView(input)

                                                                         // Set up the buttons
                                                                         .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(DialogInterface dialog, int whichButton) {

                                                                                 // The value is sent before the label is updated.
                                                                                 curItem.value = input.getText().toString();
                                                                                 sendConfigUpdateMessage(curItem.command, curItem.value);
                                                                                 if (curItem.displayname.indexOf("%s") >= 0) {
                                                                                     String template = curItem.displayname.replace("%s", "<br/><small>%s");
                                                                                     lastClickedButton.setText(Html.fromHtml(String.format(template, curItem.value) + "</small>"));
                                                                                 }
                                                                             }
                                                                         })
                                                                         .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(DialogInterface dialog, int whichButton) {

                                                                             }
                                                                         }).show();
                                                             }
                                                         }
                            );

                            btnNumber.setGravity(Gravity.LEFT);
                            btnNumber.setBackgroundColor(Color.parseColor(curItem.bgcolor));

                            btnNumber.setPaddingRelative(10, 10, 10, 10);
                            btnNumber.setTextColor(getResources().getColor(R.color.white));


                            btnNumber.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f  ));

                            container.addView(btnNumber);
                            curItem.id = btnNumber.getId();

                            btnNumber.setTag(curItem.displayname);

                            break;

                        // Header row: a section title in upper case with the item's alignment and
                        // colours; it has no tag and no listener.
                        case "header":


                            TextView header = new TextView(this);

                            header.setText(curItem.displayname.toUpperCase());

                            // align must be non-null because align2Gravity lowercases it.
                            header.setGravity(align2Gravity(curItem.align));

                            header.setBackgroundColor(Color.parseColor(curItem.bgcolor));
                            header.setPaddingRelative(10, 10, 10, 10);

                            header.setTextAppearance(this, android.R.style.TextAppearance_Large);

                            header.setTextColor(Color.parseColor(curItem.color));
                            header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            container.addView(header);
                            break;
                        // Text row: like the number row, but with plain text input and an optional
                        // length limit.
                        case "text":
                            Button btnText = new Button(this);
                            txt = curItem.displayname;
                            if (curItem.displayname.indexOf("%s") >= 0) {
                                String template = curItem.displayname.replace("%s", "<br/><small>%s");
                                btnText.setText(Html.fromHtml(String.format(template, curItem.value) + "</small>"));
                            } else {
                                btnText.setText(txt);
                            }


                            //Make an action by clicking on the button
                            btnText.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(final View v) {


                                                               lastClickedButton = (Button) v;


                                                               final EditText input = new EditText(WatchFaceCompanionConfigActivity.this);
                                                               input.setInputType(InputType.TYPE_CLASS_TEXT);
                                                               // A maxlen of 0 or less means no limit on the
                                                               // entered text.
                                                               if (curItem.maxlen > 0) {
                                                                   InputFilter[] filterArray = new InputFilter[1];
                                                                   filterArray[0] = new InputFilter.LengthFilter(curItem.maxlen);
                                                                   input.setFilters(filterArray);
                                                               }

                                                               input.setText(curItem.value);

                                                               AlertDialog.Builder builder = new AlertDialog.Builder(WatchFaceCompanionConfigActivity.this);

                                                               // Set up the input
                                                               builder.setTitle(curItem.title).setView(input)

                                                                       // Set up the buttons
                                                                       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                           @Override
                                                                           public void onClick(DialogInterface dialog, int whichButton) {

                                                                               curItem.value = input.getText().toString();
                                                                               sendConfigUpdateMessage(curItem.command, curItem.value);
                                                                               if (curItem.displayname.indexOf("%s") >= 0) {
                                                                                   String template = curItem.displayname.replace("%s", "<br/><small>%s");
                                                                                   lastClickedButton.setText(Html.fromHtml(String.format(template, curItem.value) + "</small>"));
                                                                               }
                                                                           }
                                                                       })
                                                                       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                           @Override
                                                                           public void onClick(DialogInterface dialog, int whichButton) {

                                                                           }
                                                                       }).show();
                                                           }
                                                       }
                            );

                            btnText.setGravity(Gravity.LEFT);
                            btnText.setBackgroundColor(Color.parseColor(curItem.bgcolor));

                            btnText.setPaddingRelative(10, 10, 10, 10);
                            btnText.setTextColor(getResources().getColor(R.color.white));


                            btnText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f  ));

                            container.addView(btnText);
                            curItem.id = btnText.getId();

                            btnText.setTag(curItem.displayname);

                            break;

                    }

                    }
            }



        // The "more" button from the static layout opens a store search and then finishes this
        // activity.
        Button exploreBtn=(Button) findViewById(R.id.morebutton);

        exploreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeveloperOnMarket();
            }
        });
        // The rows exist only from here on, so this call is what shows the stored values in them
        // and marks the checkboxes.
        loadPrefs();
    }




    /**
     * Maps "left", "right" or "center", in any case, to a Gravity constant; any other string gives
     * CENTER, and a null string throws.
     */
    int  align2Gravity(String align) {

        int result=Gravity.CENTER;

        switch (align.toLowerCase()) {
            case "left":
                result=Gravity.LEFT;
                break;
            case "right":
                result=Gravity.RIGHT;
                break;
            case "center":
                result=Gravity.CENTER;
                break;

        }
        return result;

    }


    /**
     * Writes both version strings, the current theme and every item's value under "item" plus its
     * key, then commits. It runs on every change and in onPause.
     */
    void savePrefs() {


        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "lifecycle - savePrefs curTheme="+curTheme);
        }
        // The default shared preferences of the application context, which loadPrefs and
        // processConfigMessage also use.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();
        // The version pair written here is what loadPrefs compares before it restores any item
        // values.
        editor.putString("CItemVersion", curAppVersion);
        editor.putString("ClockVersion", DigitalWatchUtil.clockVersion);

        // The theme is saved only when the XML was found, matching the same test in loadPrefs.
        if (themeNames!=null) {

            editor.putString("theme", curTheme);
        }


        if ((ConfigItems!=null) && (ConfigItems.size()>0)) {

            for (int i=0;i<ConfigItems.size();i++) {

                configItem curItem=(configItem)ConfigItems.get(i);
                // Example: the third item in XML order is stored as "item2".
                String prefname = String.format("item%d", i);
                editor.putString(prefname, curItem.value);
                Log.d(TAG, "lifecycle - "+i+" "+curItem.command+"->"+curItem.value);
            }

        }

        // commit writes synchronously, so the values are on disk before this returns.
        editor.commit();
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "savePrefs curTheme="+curTheme);
        }
    }



    /**
     * Replaces the thumbnail of an image-list row: it finds the container through the "scroll" and
     * "container" tags, looks up "img" plus displayItem, and draws the named archive image scaled
     * to 150 by 150. Missing views or images leave the row unchanged.
     */
    void setCircleViewImage(String displayItem,String image) {

        LinearLayout container = null;
        // The lookup is repeated on every call instead of using the container field.
        LinearLayout mainLayout=(LinearLayout) findViewById(R.id.topLayout);
        if (mainLayout!=null) {
            ScrollView s = (ScrollView) mainLayout.findViewWithTag("scroll");
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "setCircleViewImage -Scroll " + s);
            }
            if (s!=null) {
                container = (LinearLayout) s.findViewWithTag("container");
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "setCircleViewImage -container " + container);
                }


            }
        } else {

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "setCircleViewImage -mainLayout= null");
            }
        }
        if (container!=null) {
            // displayItem here is the bare displayname; the "img" prefix is added here.
            ImageView circle = (ImageView) container.findViewWithTag("img"+displayItem);


            if ((circle!=null)&& (DigitalWatchUtil.ClockImageloader.isFileExist(image))) {

                Bitmap bmp=DigitalWatchUtil.ClockImageloader.getImage(image);

                bmp=Bitmap.createScaledBitmap(bmp,150,150,true);


                circle.setImageDrawable(new BitmapDrawable(getResources(),bmp));
            }

        }

    }

    /**
     * Sets the colour of the circle tagged with displayItem, which callers pass with its "clr" or
     * "clrlist" prefix already attached. It does nothing when the layout or circle is not found.
     */
    void setCircleViewColor(String displayItem,String color) {

        LinearLayout container = null;
        LinearLayout mainLayout=(LinearLayout) findViewById(R.id.topLayout);
        if (mainLayout!=null) {
            ScrollView s = (ScrollView) mainLayout.findViewWithTag("scroll");
            Log.d(TAG, "setCircleViewColor -Scroll " + s);
            if (s != null) {
                container = (LinearLayout) s.findViewWithTag("container");
                Log.d(TAG, "setCircleViewColor -container " + container);
            }
        } else {
            Log.d(TAG, "setCircleViewColor -mainLayout= null");
        }
        if (container!=null) {
            CircledImageView circle = (CircledImageView) container.findViewWithTag(displayItem);
            Log.d(TAG, "setCircleViewColor -circle("+displayItem+")=" + circle);
            if (circle != null) {
                // An unparsable colour string throws here, since this call has no fallback.
                circle.setCircleColor(Color.parseColor(color));
            }
        }

    }


    /**
     * Restores the theme and, when the saved versions match, every item value, then runs the
     * stored non-local commands and brings any existing rows in line. It is called from onCreate
     * before the rows exist, again in onResume, and at the end of onAttachedToWindow.
     */
    void loadPrefs() {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Missing key gives "", which setGridAdapterSelection treats as "select the first theme".
        if (themeNames!=null) {
            curTheme = prefs.getString("theme", "");
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "lifecycle - loadPrefs cur Theme="+curTheme);
        }
        // Does nothing when no XML config was parsed.
        if (ConfigItems!=null) {


            if (ConfigItems.size()>0) {
                LinearLayout container=null;
                // Before onAttachedToWindow has run there is no "scroll" view, so container stays
                // null and only the item values are restored.
                LinearLayout mainLayout=(LinearLayout) findViewById(R.id.topLayout);
                if (mainLayout!=null) {
                    ScrollView s = (ScrollView) mainLayout.findViewWithTag("scroll");
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "lifecycle -Scroll " + s);
                    }
                    if (s!=null) {
                        container = (LinearLayout) s.findViewWithTag("container");
                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG,  "lifecycle -container " + container);
                        }
                    }
                } else {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "lifecycle -mainLayout= null");
                    }
                }

                // An empty string means no preferences were saved yet, which fails the version
                // check below.
                final String forVersion=prefs.getString("CItemVersion","");
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Prefs for Version:" + forVersion + " cur Version:" + curAppVersion);
                }
                final String clockVersion=prefs.getString("ClockVersion","");
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Prefs for Version:" + forVersion + " cur Version:" + curAppVersion);
                }
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "ClockVersion:" + clockVersion + " DigitalWatchUtil.clockVersion:" + DigitalWatchUtil.clockVersion);
                }

                // Values are restored only if the saved clock version equals the current one, or
                // the current one is null, and the saved app version equals curAppVersion. If
                // curAppVersion is null, nothing is restored.
                if (clockVersion.equalsIgnoreCase(DigitalWatchUtil.clockVersion) || (DigitalWatchUtil.clockVersion==null)) {

                if (forVersion.equalsIgnoreCase(curAppVersion)) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "OK. Prefs for current version");
                    }
                    // Items are matched to stored values by position only.
                    for (int i = 0; i < ConfigItems.size(); i++) {
                        configItem curItem = (configItem) ConfigItems.get(i);
                        String prefname = String.format("item%d", i);
                        // The item's current value is the default, so a missing key keeps it.
                        String prefval = prefs.getString(prefname, curItem.value);
                        // A stored value is taken only if the item's validate accepts it;
                        // otherwise the parsed or locale default stays.
                        if (curItem.validate(prefval)) {
                            curItem.value = prefval;
                            // An item whose command is "theme" also moves the grid selection.
                            if ((curItem.command != null) && (curItem.command.equalsIgnoreCase("theme"))) {
                                curTheme = prefval;
                            }
                        }
                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                            Log.d(TAG, i+" "+curItem.command+"("+curItem.type+")"+"<-"+curItem.value);
                        }

                        // Stored values of non-local commands are replayed through
                        // processConfigMessage, which acts only on weatherperiod, checkweather and
                        // showimage.
                        if ((curItem.command!=null) && !isLocalCommand(curItem.command)) processConfigMessage(curItem.command, curItem.value);


                        // The cases here mirror those in onAttachedToWindow and use the same label
                        // rules, so both must change together.
                        switch (curItem.type.toLowerCase()) {
                            case "number":
                                if (container!=null) {
                                    Button btnNumber = (Button) container.findViewWithTag(curItem.displayname);
                                    String txt = curItem.displayname;
                                    if (btnNumber != null) {
                                        if (curItem.displayname.indexOf("%s") >= 0) {
                                            String template = curItem.displayname.replace("%s", "<br/><small>%s");
                                            btnNumber.setText(Html.fromHtml(String.format(template, curItem.value) + "</small>"));
                                        } else {
                                            btnNumber.setText(txt);
                                        }
                                    }
                                }
                                break;
                            case "checkbox":
                                if (container!=null) {
                                    // The tag was put on the CheckBox itself, so the cast matches
                                    // that view.
                                    CheckBox ch = (CheckBox) container.findViewWithTag(curItem.displayname);
                                    if (ch != null) {
                                        if (curItem.value.equalsIgnoreCase("checked")) {
                                            ch.setChecked(true);

                                        } else {
                                            ch.setChecked(false);
                                        }

                                    }
                                }
                                break;
                            case "list":
                                if (container!=null) {
                                    Button btnList = (Button) container.findViewWithTag(curItem.displayname);
                                    if (btnList != null) {
                                        String txt = curItem.displayname;
                                        if (curItem.displayname.indexOf("%s") >= 0) {
                                            String[] items = curItem.items.split(",");
                                            String[] d_items = curItem.displayitems.split(",");

                                            String value = curItem.value;
                                            for (int j = 0; j < items.length; j++) {
                                                if (items[j].equalsIgnoreCase(value)) {
                                                    value = d_items[j];
                                                    break;
                                                }
                                            }

                                            String template = curItem.displayname.replace("%s", "<br/><small>%s");
                                            btnList.setText(Html.fromHtml(String.format(template, value) + "</small>"));
                                        } else {
                                            btnList.setText(txt);
                                        }
                                    }
                                }
                                break;
                            case "header":
                                break;
                            case "text":
                                if (container!=null) {
                                    Button btnList = (Button) container.findViewWithTag(curItem.displayname);
                                    String txt = curItem.displayname;
                                    if (btnList != null) {
                                        if (curItem.displayname.indexOf("%s") >= 0) {
                                            String template = curItem.displayname.replace("%s", "<br/><small>%s");
                                            btnList.setText(Html.fromHtml(String.format(template, curItem.value) + "</small>"));
                                        } else {
                                            btnList.setText(txt);
                                        }
                                    }
                                }
                                break;
                            case "button":
                                if (container!=null) {
                                    Button btn = (Button) container.findViewWithTag(curItem.displayname);


                                    if (btn != null) {
                                        String txt = curItem.displayname;

                                        btn.setText(txt);

                                    }
                                }

                                break;
                            case "color":
                                if (container!=null) {

                                    Button btnList = (Button) container.findViewWithTag(curItem.displayname);
                                    if (btnList != null) {
                                        String txt = curItem.displayname;

                                        btnList.setText(txt);

                                    }

                                    // Colour circles carry the "clr" prefix.
                                    CircledImageView circle = (CircledImageView) container.findViewWithTag("clr"+curItem.displayname);
                                    Log.d(TAG, "circle (clr"+curItem.displayname+")="+circle);
                                    if (circle != null) {
                                        Log.d(TAG, "circle color="+curItem.value);
                                        // Values of two characters or fewer are skipped, and an
                                        // unparsable value falls back to black.
                                        if ((curItem.value != null) && (curItem.value.length() > 2))
                                            try {
                                                circle.setCircleColor(Color.parseColor(curItem.value));
                                            } catch (IllegalArgumentException e) {
                                                circle.setCircleColor(Color.parseColor("#ff000000"));
                                            }
                                    }
                                }
                                break;

                            case "color-list":
                                if (container!=null) {
                                    Button btnList = (Button) container.findViewWithTag(curItem.displayname);
                                    if (btnList != null) {
                                        String txt = curItem.displayname;
                                        if (curItem.displayname.indexOf("%s") >= 0) {
                                            String[] items = curItem.items.split(",");
                                            String[] d_items = curItem.displayitems.split(",");

                                            String value = curItem.value;
                                            for (int j = 0; j < items.length; j++) {
                                                if (items[j].equalsIgnoreCase(value)) {
                                                    value = d_items[j];
                                                    break;
                                                }
                                            }

                                            String template = curItem.displayname.replace("%s", "<br/><small>%s");
                                            btnList.setText(Html.fromHtml(String.format(template, value) + "</small>"));
                                        } else {
                                            btnList.setText(txt);
                                        }
                                    }
                                    // Colour-list circles carry the "clrlist" prefix and use the
                                    // same lookup and first-entry fallback as when they were
                                    // built.
                                    CircledImageView circle = (CircledImageView) container.findViewWithTag("clrlist" + curItem.displayname);
                                    if (circle != null) {
                                        String colorvalue;
                                        String[] c_items = curItem.colorsitems.split(",");
                                        // The first colour is the default when the value matches
                                        // no item.
                                        colorvalue = c_items[0];
                                        String[] a_items = curItem.items.split(",");
                                        for (int j = 0; j < a_items.length; j++) {
                                            if (a_items[j].equalsIgnoreCase(curItem.value)) {
                                                colorvalue = c_items[j];
                                                break;
                                            }
                                        }
                                        try {
                                            circle.setCircleColor(Color.parseColor(colorvalue));
                                        } catch (IllegalArgumentException e) {
                                            circle.setCircleColor(Color.parseColor("#ff000000"));
                                        }
                                    }

                                }
                                break;
                            case "image-list":
                                if (container!=null) {
                                    Button btnList = (Button) container.findViewWithTag(curItem.displayname);
                                    if (btnList != null) {
                                        String txt = curItem.displayname;
                                        if (curItem.displayname.indexOf("%s") >= 0) {
                                            String[] items = curItem.items.split(",");
                                            String[] d_items = curItem.displayitems.split(",");

                                            String value = curItem.value;
                                            for (int j = 0; j < items.length; j++) {
                                                if (items[j].equalsIgnoreCase(value)) {
                                                    value = d_items[j];
                                                    break;
                                                }
                                            }

                                            String template = curItem.displayname.replace("%s", "<br/><small>%s");
                                            btnList.setText(Html.fromHtml(String.format(template, value) + "</small>"));
                                        } else {
                                            btnList.setText(txt);
                                        }
                                    }
                                    // Thumbnails use the "img" prefix; their image name is found
                                    // the same way as when the row was built.
                                    ImageView circle = (ImageView) container.findViewWithTag("img" + curItem.displayname);
                                    if (circle != null) {
                                        String imagename;
                                        String[] c_items = curItem.colorsitems.split(",");
                                        imagename = c_items[0];
                                        String[] a_items = curItem.items.split(",");
                                        for (int j = 0; j < a_items.length; j++) {
                                            if (a_items[j].equalsIgnoreCase(curItem.value)) {
                                                imagename = c_items[j];
                                                break;
                                            }
                                        }

                                        // A name the archive lacks leaves the old thumbnail in
                                        // place.
                                        if (DigitalWatchUtil.ClockImageloader.isFileExist(imagename)) {

                                            Bitmap bmp = DigitalWatchUtil.ClockImageloader.getImage(imagename);
                                            bmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                                            circle.setImageDrawable(new BitmapDrawable(getResources(), bmp));
                                        }
                                    }
                                }

                                break;
                            case "radio":

                                break;

                            default:
                                break;

                        }


                    }
                }
                }
            }

        } else
        {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG,"Config items null");
            }
        }


    }

    /**
     * Turns curTheme into a grid position: an empty theme selects position 0, a theme id matched
     * ignoring case selects its position, and an id with no match changes nothing.
     */
    void setGridAdapterSelection() {

        // themeIds and imgAdapter must exist, which onCreate ensures only when the archive and its
        // XML loaded.
        if (!"".equals(curTheme)) {
            for (int i = 0; i < themeIds.size(); i++) {
                String th=(String)themeIds.get(i);
                if ((th.equalsIgnoreCase(curTheme))) {
                    imgAdapter.setSelection(i);
                    lastSelected=i;
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "gridSelection="+lastSelected);
                    }
                    return;
                }
            }
        } else
        {
            imgAdapter.setSelection(0);
            lastSelected=0;
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "gridSelection="+lastSelected);
            }
        }
    }
    /**
     * Opens this app's own store page by package name, then finishes the activity.
     */
    private void openPageOnMarket() {

        startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
        finish();
    }

    /**
     * Opens a store search for a fixed publisher, then finishes the activity so that it does not
     * stay behind the store.
     */
    private void openDeveloperOnMarket() {

        startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pub:SampleDeveloper")));
        finish();
    }
    /**
     * Only logs; the client is disconnected in onStop, not here.
     */
    @Override
    protected void onDestroy() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "lifecycle - onDestroy");
        }
        super.onDestroy();
    }

    /**
     * Restores the selection and preferences before calling the superclass.
     */
    @Override
    protected void onResume() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG,"lifecycle - onResume");
        }


        // On the first resume curTheme was set by onCreate's loadPrefs, so this selects the stored
        // theme for the grid.
        setGridAdapterSelection();
        loadPrefs();
        super.onResume();
    }

    /**
     * Saves all values whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        savePrefs();
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "lifecycle - onPause");
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onBackPressed");
        }

        super.onBackPressed();
    }

    /**
     * Connects the API client, which leads to onConnected or onConnectionFailed.
     */
    @Override
    protected void onStart() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "lifecycle - onStart");
        }

        super.onStart();
        mGoogleApiClient.connect();
    }

    /**
     * Disconnects only when connected, so a stop before the connection completes skips the call.
     */
    @Override
    protected void onStop() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "lifecycle - onStop");
        }
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "lifecycle - onRestart");
        }

        super.onRestart();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnected: " + bundle);
        }

        if (mPeerId != null) {
            Uri.Builder builder = new Uri.Builder();
            Uri uri = builder.scheme("wear").path(PATH_WITH_FEATURE)
                    .authority(mPeerId).build();
            Wearable.DataApi.getDataItem(mGoogleApiClient, uri)
                    .setResultCallback(this);
        } else {
            displayNoConnectedDeviceDialog();
        }
    }

    /**
     * Only logs; nothing is retried here.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionSuspended: " + cause);
        }
    }

    /**
     * Only logs; the user is not told about the failure.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionFailed: " + connectionResult);
        }
    }

    /**
     * Unpacks the returned data item into a DataMap and only logs it; the settings screen is not
     * updated from it.
     */
    @Override
    public void onResult(DataApi.DataItemResult dataItemResult) {
        if (dataItemResult.getStatus().isSuccess()) {
            if (dataItemResult.getDataItem() != null) {
                DataItem dataItem = dataItemResult.getDataItem();
                DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                DataMap config = dataMapItem.getDataMap();
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "onResult: " + config);
                }
            }
        }
    }

    /**
     * Routes one setting change. A key listed in DigitalWatchUtil.localCommands is handled on the
     * phone; any other key is packed alone into a DataMap and messaged to the watch, but only when
     * a peer id is known. Preferences are saved in every case.
     */
    private void sendConfigUpdateMessage(String configKey, String option) {

        if (!isLocalCommand(configKey)) {
            if (mPeerId != null) {
                DataMap config = new DataMap();
                // Each message carries exactly one key and value, e.g. {"theme": id}.
                config.putString(configKey, option);
                byte[] rawData = config.toByteArray();
                // The send is fire-and-forget: no callback checks whether it was delivered.
                Wearable.MessageApi.sendMessage(mGoogleApiClient, mPeerId, PATH_WITH_FEATURE, rawData);

                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Sent watch face config message: " + configKey + " -> " + option);
                }
            }
        }
        else {
            processConfigMessage(configKey, option);
        }

        // Saving after each change keeps the stored values current even if onPause never runs.
        savePrefs();

    }

    /**
     * Handles settings that act on the phone. Keys are matched ignoring case, and unknown keys are
     * only logged.
     */
    private void processConfigMessage(String configKey,String option)
    {


        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "key="+configKey+" value="+option);
        }
        // weatherperiod is stored in a static DigitalWatchUtil field, which is lost when the
        // process ends.
        if (configKey.equalsIgnoreCase("weatherperiod")) {
            DigitalWatchUtil.weatherperiod=option;
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "DigitalWatchUtil.weatherperiod=" + DigitalWatchUtil.weatherperiod);
            }
        } else
            if (configKey.equalsIgnoreCase("checkweather")) {
                // checkweather moves the stored next-check time to 1500 ms from now instead of
                // doing the check here.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor=prefs.edit();
                editor.putLong("nextWeatherCheck",System.currentTimeMillis()+1500);
                editor.commit();
            } else
                if (configKey.equalsIgnoreCase("showimage")) {
                    // showimage treats the value as an image name in the theme archive.
                    displayImageDialog(option);
                } else
                {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Unsupported key=<" + configKey + ">");
                    }
                }

    }

    /**
     * Shows a dialog that cannot be dismissed by back or an outside tap; its only button just
     * closes it.
     */
    private void displayNoConnectedDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String messageText = getResources().getString(R.string.title_no_device_connected);
        String okText =getResources().getString(R.string.ok_no_device_connected);

        builder.setMessage(messageText)
                .setCancelable(false)
                .setPositiveButton(okText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the named archive image at its own size on a black background in an untitled dialog
     * with an Ok button; nothing is shown if the archive lacks the image.
     */
    private void displayImageDialog(String imagename) {

        Log.d(TAG, "displayImageDialog "+imagename);
        Log.d(TAG, "ClockImageloader "+ClockImageloader);
        // Uses the instance loader, which was set in onCreate.
        if (ClockImageloader.isFileExist(imagename)) {

            Log.d(TAG, imagename+" exist");
            LinearLayout imglayout=new LinearLayout(this);
            imglayout.setOrientation(LinearLayout.VERTICAL);
            imglayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView imgview=new ImageView(this);
            imgview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Bitmap bmp=ClockImageloader.getImage(imagename);
            BitmapDrawable bmpDraw=new BitmapDrawable(getResources(),bmp);
            imgview.setBackgroundColor(0xff000000);
            imgview.setImageDrawable(bmpDraw);
            imglayout.addView(imgview);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }

            });
            AlertDialog dialog = builder.create();
            // Window features must be requested before the dialog's content is created, so this
            // call comes before setView and show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setView(imglayout);
            dialog.show();
        }

    }

    /**
     * Scans DigitalWatchUtil.localCommands ignoring case; a null command matches nothing and is
     * treated as non-local.
     */
    boolean isLocalCommand(String cmd) {
        for (int i = 0; i < DigitalWatchUtil.localCommands.length; i++) {
            if (DigitalWatchUtil.localCommands[i].equalsIgnoreCase(cmd)) return true;
        }
        return false;

    }

    /**
     * Reads the persist.sys.country system property through the getprop command. Returns the first
     * line of its output, or "" when the command cannot be run or prints nothing.
     */
    String currentCountry() {

        Process process = null;
        String code=null;
        try {
            // Each call starts a new getprop process; only an IOException is caught, and then ""
            // is returned.
            process = Runtime.getRuntime().exec(new String[]{"getprop", "persist.sys.country"});
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String currentCountry = bufferedReader.readLine();
            code = currentCountry;
            process.destroy();
            Log.e("", "Device locale: " + currentCountry);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return code != null ? code : "";

    }
}
