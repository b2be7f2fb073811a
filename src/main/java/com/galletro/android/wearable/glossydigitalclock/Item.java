/*
 * Describes one element of a watch face and draws it. Construction turns the type, shape and
 * description strings into enums. The public fields carry position, font, colour, image and angle
 * settings, and drawOnCanvas dispatches on descr_type to text, bitmap, rotated hand, arc, line or
 * table drawing. Text items get their string from getCurrentText. Image items get a frame from
 * getBitMap, which picks an index with getBitmapIndex and loads it through parent. Hands and arcs
 * turn the same live values into angles with getRotationAngle and getArcAngle. Live values come
 * from the clock, from static fields of DigitalWatchFaceUtil and from config, so config must be
 * assigned before drawing: getScaleCoeff reads it whenever sidewidth is "0" (the default) or
 * negated.
 */
package com.galletro.android.wearable.glossydigitalclock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Settings are mutable fields with defaults, read afresh at every draw. The text paint, stroke
 * paint, typeface and loaded bitmaps are built on first use and then kept. Later changes to colour
 * reach the screen, because colour is re-applied on each draw. Changes to font, fontsize, align,
 * shadow or the image files have no effect once those objects exist.
 */
public class Item {
    /**
     * Only isAmbient reads this, comparing it to "ambient" without regard to case.
     */
    public String mode="normal";
    /**
     * Set once in the constructor by stringToType. A string it does not recognise leaves
     * UNKNOWNTYPE, which most switches here treat as "no value".
     */
    ITEM_TYPE type;
    public DESCR_TYPE descr_type;
    String shape; // ROUND, SQUARE
    String content;
    /**
     * Starts as ANY_CLOCK and changes only for "SQUARE" or "ROUND"; getShape returns it.
     */
    FaceConfig.CLOCK_SHAPE for_shape;
    /**
     * Name of a single image. getBitMap loads it once, only when filemask is null.
     */
    public String file=null;
    /**
     * Name of the image that getBitMap substitutes when the bound source sits at its first or last
     * row and disabledatbegin or disabledatend is set.
     */
    public String disableddata=null;
    /**
     * Base name of an indexed image series. When set, it takes priority over file, and frames are
     * fetched with parent.getImage(filemask, index).
     */
    public String filemask=null;
    /**
     * Format string for String.format in getCurrentText, or a SimpleDateFormat pattern for the
     * date and sunrise or sunset types. When null, most numeric types fall back to "%d".
     */
    public String text=null;
    public String text_template=null;
    /**
     * Number of frames in the filemask series. getBitMap(int) clamps indexes above filenum-1.
     * Several getBitmapIndex cases scale a value into 0..filenum. The wind-direction case divides
     * by it, so zero frames there throws ArithmeticException.
     */
    public int filenum=0;
    /**
     * Design coordinates, before scaling. getTop and getLeft multiply them by getScaleCoeff. In
     * the text path, -1 centres the text on that axis instead.
     */
    public int top=0;
    public int left=0;
    /**
     * Text box size in design units. When both are positive, the text is wrapped inside the scaled
     * box by TextRect instead of drawn on one line.
     */
    public int width=0;
    public int height=0;
    /**
     * Arc radius in design units, measured from centerx and centery.
     */
    public int radius=0;
    /**
     * Line end point. The default -1 on either axis makes a LINE item draw nothing. For hand-type
     * lines, only the vertical distance from top is used, as the hand length.
     */
    public int endtop=-1;
    public int endleft=-1;
    public String font=null;
    /**
     * Converted to pixels once, as fontsize times getScaleCoeff, when the paints are created.
     */
    public int fontsize=40;
    public int fontbold=0;
    public int fontitalic=0;
    /**
     * Nonzero upper-cases SimpleDateFormat output for the date, sunrise and sunset types.
     */
    public int uppercase=0;
    /**
     * Nonzero tints the bitmap with a LightingColorFilter that multiplies each channel by color:
     * white leaves it unchanged, and pure red keeps only the red channel.
     */
    public int filtered=0;
    /**
     * Passed to Paint.setAlpha, which uses the 0 to 255 scale. The value 100 skips that call and
     * leaves the paint opaque.
     */
    public int alpha=100;
    /**
     * LEFT, RIGHT or CENTER in any case; stringToAlign maps anything else to LEFT.
     */
    public String align="LEFT";
    /**
     * Parsed with Color.parseColor on every draw, so it must be a colour name that method accepts
     * or a #RRGGBB or #AARRGGBB string. Anything else throws IllegalArgumentException.
     */
    public String color="White";
    public boolean stroke=false; // stroke
    /**
     * Parsed like color and re-applied to the stroke paint on every draw while stroke is true.
     */
    public String strokecolor="BLACK";
    int strokesize;
    /**
     * Set on the stroke paint and on ARC and LINE paints in pixels, without the scale coefficient
     * that fontsize gets.
     */
    public int strokewidth=1; // stroke width
    public int dashlength=0; // dash line length
    public int distancebetweendashes=0; // dash line distance between dashes length
    /**
     * Nonzero marks the image as having a touch area. getBitMap then fills the active rectangle
     * from the bitmap. drawOnCanvas outlines it in white when config.showactive is set.
     */
    public int active=0;
    /**
     * Active rectangle in design units. Width and height both zero mean "take the size of the
     * loaded bitmap". Left and top both zero take the item position, provided the item is not at
     * the origin.
     */
    public int activetop=0;
    public int activeleft=0;
    public int activewidth=0;
    public int activeheight=0;
    public String command=null;
    public int bgcolor=0;
    /**
     * The pair -320, -320 means "rotate HAND items about the canvas centre". Any other pair is
     * used as a pixel position without scaling. ARC items always use these values as the circle
     * centre.
     */
    public int centerx=-320; // center x
    public int centery=-320; // center y
    /**
     * Only sets the initial antialias state of the text and stroke paints. The text drawing
     * overload overrides it on every call with its _antialias argument.
     */
    public int antialias=0;
    public String bgfile=null;
    public String theme="any";
    public String name=""; // name of item, for example, MAINTEXT
    public String group=""; // item group, for example TEMPERATURE
    public String source=""; // datasource
    public String column=""; // source column name
    public boolean disabled=false;
    /**
     * With a source bound, this selects disabledBitmap when the source position equals its count,
     * that is, at the last row.
     */
    public boolean disabledatend=false;
    /**
     * With a source bound, this selects disabledBitmap when the source position is 1.
     */
    public boolean disabledatbegin=false;
    public boolean hidden=false;
    /**
     * For IMAGE items, nonzero draws the image only when getCurrentText parses to a nonzero
     * integer. For the counter text types, the value 1 turns a zero count into an empty string.
     */
    public int hideifnull=0; // hide item if value is null
    /**
     * Current frame index. HOUR_HAND, MIN_HAND, SEC_HAND and BACKGROUND return it unchanged from
     * getBitmapIndex, and getBitMap(int) overwrites it with each frame it loads.
     */
    public int bitmapindex=0;
    /**
     * Degrees clockwise from 12 o'clock, because the arc code subtracts 90. Hands and arcs map a
     * 0..1 value onto startangle..endangle. For DAYLIGHTTIME, drawOnCanvas rewrites both on every
     * draw.
     */
    public int startangle=0;
    public int endangle=360;
    public boolean shadow=false;
    public boolean startfull=false; // draw a full oval when the arc angle is zero and the range is a full circle
    /**
     * Shadow settings are applied to the text paint only, and only when shadow is true at creation
     * time.
     */
    public int shadowradius=2;
    public int shadowdx=2;
    public int shadowdy=2;
    public int shadowcolor=Color.BLACK;
    public boolean nounit=false;
    /**
     * A leading "!" inverts the list. Entries are parsed with Integer.parseInt after splitting on
     * commas, and only the whole string is trimmed, so each entry must be a bare integer with no
     * spaces.
     */
    public String sidewidth="0"; // pick up values or not according canvas width, "0" - output always
    public FaceConfig config=null;
    public Bitmap bg=null;
    IImageClockLoader parent;
    /**
     * Frame index held in currentBitmap. getBitMap(int) compares against it to avoid reloading the
     * same frame.
     */
    int curBitmapIndex=0;
    /**
     * Lazily built by createItemTextPaint and reused on every later draw.
     */
    TextPaint textPaint=null;
    Paint strokePaint=null;
    Typeface textTypeface=null;
    /**
     * Holds either the single file image or the last frame of the series, already scaled by
     * getScaleCoeff.
     */
    Bitmap currentBitmap=null;
    Bitmap disabledBitmap=null;
    private static final String TAG="Item";
    public static final String COLOR_NAME_DEFAULT = "White";
    public static final String STROKECOLOR_NAME_DEFAULT = "BLACK";
    /**
     * Shared between getCurrentText and secondtz_minutes_of_day. Each of them resets it to the
     * current zone and time before reading it.
     */
    Time mTime;
    /**
     * Directory where font bytes are written briefly so Typeface.createFromFile can load them.
     */
    File tempFolder=null;
    /**
     * Returned by getAmPmString for hours 0 to 11; mPmString covers 12 to 23.
     */
    String mAmString="AM";
    String mPmString="PM";

    /**
     * Calls equalsIgnoreCase on each string argument, so none of them may be null. An unrecognised
     * shape keeps ANY_CLOCK, and an unrecognised description falls back to TEXT inside
     * setDescr_type.
     */
    Item(String _type, String _shape, String _desctype, IImageClockLoader _parent, File _tempFolder)
    {
        type=stringToType(_type);
        for_shape=FaceConfig.CLOCK_SHAPE.ANY_CLOCK;
        if (_shape.equalsIgnoreCase("SQUARE")) for_shape= FaceConfig.CLOCK_SHAPE.SQUARE_CLOCK;
        else if (_shape.equalsIgnoreCase("ROUND")) for_shape= FaceConfig.CLOCK_SHAPE.ROUND_CLOCK;
        else if (_shape.equalsIgnoreCase("ANY")) for_shape= FaceConfig.CLOCK_SHAPE.ANY_CLOCK;
        setDescr_type(_desctype);
        // Non-text items default to "%d", so getCurrentText yields a bare integer that the
        // hideifnull test in drawOnCanvas can parse.
        if (descr_type!=DESCR_TYPE.TEXT) text="%d"; // override for image items
        parent=_parent;
        tempFolder=_tempFolder;
        // A new Time holds the default zone. getCurrentText clears it to the current zone before
        // each use.
        mTime=new Time();
    }

    public ITEM_TYPE getType(){return type;}
    public int getBgcolor() {
        return bgcolor;
    }
    public void setBgcolor(int bgcolor) {
        this.bgcolor = bgcolor;
    }
    public String getBgfile() {
        return bgfile;
    }
    public void setBgfile(String bgfile) {
        this.bgfile = bgfile;
    }
    public Bitmap getBg() {
        return bg;
    }
    public void setBg(Bitmap bg) {
        this.bg = bg;
    }
    public String getText_template() {
        return text_template;
    }
    public void setText_template(String text_template) {
        this.text_template = text_template;
    }
    public int getStrokewidth() {
        return strokewidth;
    }
    public void setStrokewidth(int strokewidth) {
        this.strokewidth = strokewidth;
    }
    public int getStrokesize() {
        return strokesize;
    }
    public void setStrokesize(int strokesize) {
        this.strokesize = strokesize;
    }
    public String getFile() {
        return file;
    }
    public void setFile(String file) {
        this.file = file;
    }
    public String getFilemask() {
        return filemask;
    }
    public void setFilemask(String filemask) {
        this.filemask = filemask;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public int getFilenum() {
        return filenum;
    }
    public void setFilenum(int filenum) {
        this.filenum = filenum;
    }

    /**
     * IMAGE items report the loaded bitmap's size, already scaled, or 0 before the first load.
     * Other kinds return the configured design width, which the text path multiplies by the scale
     * itself.
     */
    public int getWidth(){
        if (descr_type==DESCR_TYPE.IMAGE) return currentBitmap!=null?currentBitmap.getWidth():0;
        return width;
    }
    public int getHeight(){
        Log.d(TAG, "getHeight "+height);
        if (descr_type==DESCR_TYPE.IMAGE) return currentBitmap!=null?currentBitmap.getHeight():0;
        return height;
    }

    /**
     * Truncates toward zero: with scale 0.85, a top of 100 gives 85, and a top of 33 gives 28.
     */
    public int getTop() {return (int)(top*getScaleCoeff());}
    public void setTop(int top) {this.top=top;}
    public int getLeft() {return (int)(left*getScaleCoeff());}
    public void setLeft(int left) {this.left=left;}

    public String getFont() {return font;}
    public void setFont(String font) {this.font=font;}
    public int getFontsize() { return fontsize; }
    public void setFontsize(int fontsize) {this.fontsize = fontsize;}

    public FaceConfig.CLOCK_SHAPE getShape() { return for_shape; }

    public boolean isHidden(){return hidden;}
    public void setHidden(boolean hidden){this.hidden=hidden;}
    /**
     * Starts from TEXT, so any string other than the six names, compared without regard to case,
     * leaves a text item.
     */
    public void setDescr_type(String _descr_type) {
        descr_type=DESCR_TYPE.TEXT;
        if (_descr_type.equalsIgnoreCase("IMAGE")) descr_type=DESCR_TYPE.IMAGE;
        else if (_descr_type.equalsIgnoreCase("TEXT")) descr_type=DESCR_TYPE.TEXT;
        else if (_descr_type.equalsIgnoreCase("HAND")) descr_type=DESCR_TYPE.HAND;
        else if (_descr_type.equalsIgnoreCase("ARC")) descr_type=DESCR_TYPE.ARC;
        else if (_descr_type.equalsIgnoreCase("LINE")) descr_type=DESCR_TYPE.LINE;
        else if (_descr_type.equalsIgnoreCase("TABLE")) descr_type=DESCR_TYPE.TABLE;
    }

    public boolean isAmbient() {return mode.equalsIgnoreCase("ambient");}

    public boolean isTextItem() {
        return descr_type == DESCR_TYPE.TEXT;
    }

    /**
     * Checks the live canvas width. With "0", the item is always drawn. With "!320,360", it is
     * hidden only at widths 320 and 360. With "320,360", it is drawn only at those widths.
     */
    boolean isSideWidthValid(Canvas canvas) {
        if (sidewidth.equalsIgnoreCase("0")) return true;
        if (sidewidth.startsWith("!")) {
            String swidth = sidewidth.substring(1);
            String[] operators = swidth.trim().split(",");
            for (int i = 0; i < operators.length; i++) {
                // A match in the negated list means "skip on this width".
                if (Integer.parseInt(operators[i]) == canvas.getWidth()) return false;
            }
            return true;
        }
        String[] operators = sidewidth.trim().split(",");
        for (int i = 0; i < operators.length; i++) {
            if (Integer.parseInt(operators[i]) == canvas.getWidth()) return true;
        }
        return false;
    }

    /**
     * Main draw entry: filters by canvas width, then branches on descr_type. l and t are the
     * scaled position used by the non-rotating branches.
     */
    public void drawOnCanvas(Canvas canvas, boolean _antialias) {
        if (!isSideWidthValid(canvas)) {
            return;
        }

        int l=(int)(left*getScaleCoeff());
        int t=(int)(top*getScaleCoeff());
        if (descr_type== DESCR_TYPE.TEXT)
        {
            // The text is computed before the paints are prepared, so a failing format throws
            // before anything is drawn.
            String curText=getCurrentText();
            if (textPaint==null) {
                createItemTextPaint();
            }
            // Colour is re-parsed every frame so edits to color take effect. Size, typeface and
            // alignment stay as they were when the paint was first made.
            textPaint.setColor(Color.parseColor(color));

            // The stroke paint is built only once stroke is on, so turning stroke on later still
            // gets a paint.
            if (strokePaint==null && stroke) {
                createItemStrokePaint();
            }
            if (stroke) strokePaint.setColor(Color.parseColor(strokecolor));

            // Layout, wrapping, centring and the stroke pass all happen in the String overload.
            drawOnCanvas(canvas, curText, _antialias);
        }
        else if (descr_type== DESCR_TYPE.IMAGE)
        {
            // The text must parse as an integer here. hideifnull therefore suits only types whose
            // getCurrentText gives a bare number, such as BATTERY, and not types that return the
            // "%d" template unchanged.
            if (hideifnull==0 || (getCurrentText()!=null && Integer.valueOf(getCurrentText())!=0)) {
                // May return null when the file is missing, or when getBitmapIndex is negative, as
                // AMPM is in 24-hour mode. In that case only a log line follows.
                Bitmap curBmp = getBitMap();
                if (curBmp != null) {
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // The constructor flag is overridden straight away by the caller's choice.
                    p.setAntiAlias(_antialias);
                    p.setFilterBitmap(true);
                    if (filtered!=0) {
                        p.setColorFilter(new LightingColorFilter(Color.parseColor(color), 0));
                    }
                    if (alpha!=100) p.setAlpha(alpha);
                    // Image hands turn about the centre of a square as wide as the longer canvas
                    // side: on 320x290 the pivot is (160,160). The bitmap is drawn at its own
                    // position, then rotated as a whole.
                    if (type == ITEM_TYPE.HOUR_HAND || type == ITEM_TYPE.HOURS24 || type == ITEM_TYPE.MIN_HAND || type == ITEM_TYPE.SEC_HAND || type == ITEM_TYPE.SECOND_HOURS || type == ITEM_TYPE.SECOND_MINUTES) {
                        // rotate hand bitmaps
                        PointF mWatchCenter=new PointF();
                        mWatchCenter.set(Math.max(canvas.getWidth(), canvas.getHeight()) / 2f, Math.max(canvas.getWidth(), canvas.getHeight()) / 2f);

                        // Maps the live value onto startangle..endangle. With the defaults 0..360,
                        // 15 minutes past the hour gives 90 for MIN_HAND.
                        float handRotation = getRotationAngle();
                        // save and restore confine the rotation to this bitmap, so later items
                        // draw unrotated.
                        canvas.save();
                        canvas.rotate(handRotation, mWatchCenter.x, mWatchCenter.y);
                        canvas.drawBitmap(curBmp, getLeft(), getTop(), p);
                        canvas.restore();
                    } else if (type == ITEM_TYPE.COMPASS) {
                        PointF mWatchCenter=new PointF();
                        mWatchCenter.set(Math.max(canvas.getWidth(), canvas.getHeight()) / 2f, Math.max(canvas.getWidth(), canvas.getHeight()) / 2f);
                        // The compass ignores startangle and endangle and turns by the stored
                        // heading directly.
                        float handRotation = DigitalWatchFaceUtil.compassAngle;
                        canvas.save();
                        canvas.rotate(handRotation, mWatchCenter.x, mWatchCenter.y);
                        canvas.drawBitmap(curBmp, getLeft(), getTop(), p);
                        canvas.restore();
                    } else canvas.drawBitmap(curBmp, l, t, p);
                } else if (filemask != null) {
                    Log.d(TAG, " (drawOnCanvas) File not found: " + filemask + " idx:" + getBitmapIndex());
                } else if (file != null) {
                    Log.d(TAG, " (drawOnCanvas) File not found: " + file);
                }
                // Drawn even when the image failed to load, so the touch area stays visible for
                // layout work.
                if (config.showactive && active!=0) {
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p.setAntiAlias(_antialias);
                    p.setColor(Color.parseColor("White"));
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(1);
                    // The rectangle is stored in design units and scaled here: activeleft 50,
                    // activewidth 100, scale 1.5 gives x from 75 to 225.
                    canvas.drawRect(activeleft*getScaleCoeff(),activetop*getScaleCoeff(),activeleft*getScaleCoeff()+activewidth*getScaleCoeff(),activetop*getScaleCoeff()+activeheight*getScaleCoeff(), p);
                }
            }
        }
        else if (descr_type== DESCR_TYPE.HAND)
        {
            // Unlike IMAGE, HAND items have no hideifnull test and draw whenever a bitmap is
            // available.
            Bitmap curBmp=getBitMap();
            if (curBmp!=null) {
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setAntiAlias(_antialias);
                p.setFilterBitmap(true);
                if (filtered!=0) {
                    p.setColorFilter(new LightingColorFilter(Color.parseColor(color), 0));
                }
                // rotate hand bitmaps
                PointF mRotationCenter = new PointF();
                // The -320 pair means "use the canvas centre", found from the longer side as for
                // image hands. Any explicit centre is used in raw pixels.
                if (centerx == -320 && centery == -320) {
                    mRotationCenter.set(Math.max(canvas.getWidth(), canvas.getHeight()) / 2f, Math.max(canvas.getWidth(), canvas.getHeight()) / 2f);
                } else {
                    mRotationCenter.set(centerx, centery);
                }

                // Hand bitmaps must be drawn in the position of angle startangle. The rotation
                // about the pivot then places them.
                float handRotation = getRotationAngle();
                canvas.save();
                canvas.rotate(handRotation, mRotationCenter.x, mRotationCenter.y);
                canvas.drawBitmap(curBmp, getLeft(), getTop(), p);
                canvas.restore();
            }
        } else if (descr_type== DESCR_TYPE.ARC) {
            // ARC paints are always antialiased and dithered, whatever the caller's _antialias
            // flag.
            Paint p=new Paint();
            p.setColor(Color.parseColor(color));
            p.setStrokeWidth(strokewidth);
            p.setStyle(Paint.Style.STROKE);
            p.setAntiAlias(true);
            p.setDither(true);
            // The box is the scaled square around the centre: left is (centerx-radius)*s, and
            // right works out to (centerx+radius)*s. centerx 200, radius 150, s 1 gives 50..350.
            float deltax=(centerx-radius)*getScaleCoeff();
            float deltay=(centery-radius)*getScaleCoeff();
            float arcSizex=(centerx*getScaleCoeff()-deltax/2)*2;
            float arcSizey=(centery*getScaleCoeff()-deltay/2)*2;
            RectF box = new RectF(deltax, deltay, arcSizex, arcSizey);
            // Computed before the DAYLIGHTTIME block below, so the sweep uses the start and end
            // angles left by the previous frame. After the first frame their difference is always
            // 360.
            float angle=getArcAngle();
            Log.d(TAG,"ARC: "+typeToString()+" angle: "+angle);
            if (type == ITEM_TYPE.DAYLIGHTTIME) {
                // weathersunrise must be epoch seconds, or Long.parseLong throws. The hour is
                // taken in the default time zone. A sunrise at 06:30 gives 6.5 hours, so
                // startangle 97 and endangle 457.
                long sunrise = Long.parseLong(DigitalWatchFaceUtil.weathersunrise);
                Date sunr_date = new Date(sunrise * 1000);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sunr_date);
                float dl_hours=calendar.get(Calendar.HOUR_OF_DAY)+calendar.get(Calendar.MINUTE)/60f;
                startangle=(int)(360.0f*(dl_hours/24.0f));
                endangle=startangle+360;
            }
            // Dashes need both lengths positive. The on and off lengths are in pixels, starting
            // with a dash at phase 0.
            if (dashlength>0 && distancebetweendashes>0) p.setPathEffect(new DashPathEffect(new float[]{dashlength, distancebetweendashes}, 0));
            // A full oval is drawn when the sweep reaches 360. It is also drawn when the sweep is
            // zero over a full 360 range and startfull asks for a full ring at zero.
            if ((angle==0 && Math.abs(endangle-startangle)==360 && startfull)|| angle>=360) {
                canvas.drawOval(box, p);
                Log.d(TAG,"ARC: drawOval");
            }
            else {
                Path myPath = new Path();
                // Android arc angles start at 3 o'clock, so subtracting 90 makes startangle 0
                // point to 12 o'clock.
                int pstart = startangle - 90;
                // For a reversed range the path starts earlier, so the arc ends at startangle and
                // grows anticlockwise. With start 180, end 90 and sweep 45, it runs from 45 to 90
                // in Android terms.
                if (startangle > endangle) pstart -= (int) angle;
                // forceMoveTo true starts the path at the arc itself rather than joining it to an
                // earlier point.
                myPath.arcTo(box, pstart, angle, true);
                canvas.drawPath(myPath, p);
                Log.d(TAG,"ARC: start "+startangle+" angle "+angle);
            }
        } else if (descr_type== DESCR_TYPE.LINE) {
            // Both end coordinates must be zero or more, so the default -1 turns a LINE item off.
            if (endleft<0 || endtop<0) return;
            Paint p=new Paint();
            p.setColor(Color.parseColor(color));
            p.setStrokeWidth(strokewidth);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeJoin(Paint.Join.ROUND);
            p.setAntiAlias(true);
            // Hand lines compute their far end from the clock. The start is top and left in raw
            // pixels, and the length is the vertical distance to endtop.
            if (type == ITEM_TYPE.HOUR_HAND || type == ITEM_TYPE.HOURS24 || type == ITEM_TYPE.MIN_HAND || type == ITEM_TYPE.SEC_HAND || type == ITEM_TYPE.SECOND_HOURS || type == ITEM_TYPE.SECOND_MINUTES) {
                // A local Time that shadows the shared field, so this branch leaves mTime alone.
                Time mTime = new Time();
                mTime.setToNow();
                float handendleft,handendtop;
                int minutes=mTime.minute;
                handendleft=handendtop=0;
                float handendlen=Math.abs(endtop-top);
                if (type == ITEM_TYPE.HOUR_HAND) {
                    // The fraction of 12 hours times 2π: at 3:00 the angle is π/2, so the end lies
                    // handendlen to the right of the start, at the same height.
                    float hrRot = (mTime.hour + (minutes / 60f)) / 6f * (float) Math.PI;
                    handendleft = (float) Math.sin(hrRot) * handendlen;
                    handendtop = (float) -Math.cos(hrRot) * handendlen;
                }
                else if (type == ITEM_TYPE.MIN_HAND) {
                    // minutes/30·π covers a full turn per hour: at 45 minutes the angle is 1.5π,
                    // pointing left.
                    float minRot = minutes / 30f * (float) Math.PI;
                    handendleft = (float) Math.sin(minRot) * handendlen;
                    handendtop = (float) -Math.cos(minRot) * handendlen;
                }
                else if (type == ITEM_TYPE.SEC_HAND) {
                    float secRot = mTime.second / 30f * (float) Math.PI;
                    handendleft = (float) Math.sin(secRot) * handendlen;
                    handendtop = (float) -Math.cos(secRot) * handendlen;
                }
                else if (type == ITEM_TYPE.SECOND_HOURS) {
                    // Uses the shifted zone, so an offset of 330 at 10:45 reads 16:15 and the
                    // angle is 16.25/6·π.
                    float hrRot = (secondtz_hours() + (secondtz_mins() / 60f)) / 6f * (float) Math.PI;
                    handendleft = (float) Math.sin(hrRot) * handendlen;
                    handendtop = (float) -Math.cos(hrRot) * handendlen;
                }
                else if (type == ITEM_TYPE.SECOND_MINUTES) {
                    float minRot = secondtz_mins() / 30f * (float) Math.PI;
                    handendleft = (float) Math.sin(minRot) * handendlen;
                    handendtop = (float) -Math.cos(minRot) * handendlen;
                }
                else if (type == ITEM_TYPE.HOURS24) {
                    // Dividing by 12 rather than 6 gives one turn per day: 18:00 is 1.5π, pointing
                    // left.
                    float hrRot = (mTime.hour + (minutes / 60f)) / 12f * (float) Math.PI;
                    handendleft = (float) Math.sin(hrRot) * handendlen;
                    handendtop= (float) -Math.cos(hrRot) * handendlen;
                }
                // The start and end are used without the scale coefficient, unlike IMAGE items.
                canvas.drawLine(left, top, left+handendleft,top+handendtop, p);
            }
            else {
                // Plain lines also use raw, unscaled coordinates at both ends.
                canvas.drawLine(left, top, endleft, endtop, p);
            }
        } else if (descr_type== DESCR_TYPE.TABLE) {
            // The table is found by this item's name. It is re-bound on every draw to the config
            // source of the same name when one exists, and drawn only once it has a source.
            Table tbl=config.getTable(name);
            if (tbl!=null) {
                if (config.getSource(tbl.sourcename)!=null) {
                    tbl.setSource(config.getSource(tbl.sourcename));
                }
                if (tbl.source!=null) {
                    tbl.drawOnCanvas(canvas, _antialias);
                }
            }
        }
    }

    /**
     * Turns the item's live value into a fraction coeff, then returns startangle + (endangle -
     * startangle)·coeff. Types with no case, and COMPASS, return startangle.
     */
    float getRotationAngle() {
        float coeff=0;
        Time mTime = new Time();
        mTime.setToNow();
        switch (type) {
            case HOUR_HAND:
                float currentHours=mTime.hour+mTime.minute/60f;
                // Folds 13..23 onto 1..11. At exactly 12:00 coeff is 1, which with 0..360 gives
                // 360, the same position as 0.
                if (currentHours>12) currentHours-=12;
                coeff = currentHours/ 12f;
                break;
            case HOURS24:
                coeff = (mTime.hour+(mTime.minute/60f))/24f;
                break;
            case MIN_HAND:
                coeff = mTime.minute/60f;
                break;
            case SEC_HAND:
                coeff = (mTime.second / 60f);
                // Smooth mode adds the fraction of the current second: 30 s plus 500 ms gives
                // coeff 0.5083, which is 183 degrees over a 0..360 range.
                if (config.smooth_second) {
                    long msecs = System.currentTimeMillis() % 1000;
                    coeff += (1f / 60) * msecs / 1000f;
                }
                break;
            case SECOND_HOURS:
                float currHours=secondtz_hours()+secondtz_mins()/60f;
                if (currHours>12) currHours-=12;
                coeff = currHours/12f;
                break;
            case SECOND_MINUTES:
                coeff = secondtz_mins()/60f;
                break;
            case COMPASS:
                break;
            case BATTERY:
                coeff = DigitalWatchFaceUtil.batteryLevel/100.0f;
                break;
            case STEPGOALPERCENTS:
            case PEDOMETER:
                // Not clamped, so 12000 steps on a 10000 goal gives coeff 1.2 and carries past
                // endangle. The division is in float, so a zero goal gives Infinity or NaN instead
                // of throwing.
                coeff = DigitalWatchFaceUtil.currentSteps / (float)DigitalWatchFaceUtil.stepsPerDay;
                break;
            case PHONEBATTERY:
                coeff = DigitalWatchFaceUtil.phoneBatteryLevel/100.0f;
                break;
            case MOONDAY:
                MoonPhase moon=new MoonPhase(Calendar.getInstance());
                moon.getPhase();
                // The moon age as a fraction of MoonPhase.SYNMONTH, so the hand makes one turn per
                // lunar month.
                coeff=(float)(moon.getMoonAgeDay()/MoonPhase.SYNMONTH);
                break;
            default:
                coeff = 0;
                break;
        }
        return startangle+(endangle-startangle)*coeff;
    }

    /**
     * Returns the sweep length only: the magnitude of the range times a 0..1 fraction, without
     * adding startangle. drawOnCanvas places the start separately.
     */
    float getArcAngle() {
        float coeff=0;
        Time mTime = new Time();
        mTime.setToNow();
        switch (type) {
            case HOUR_HAND:
                float currentHours=mTime.hour+mTime.minute/60f;
                if (currentHours>12) currentHours-=12;
                coeff = currentHours/ 12f;
                break;
            case HOURS24:
                coeff = (mTime.hour+(mTime.minute/60f))/24f;
                break;
            case MIN_HAND:
                coeff = mTime.minute/60f;
                break;
            case SEC_HAND:
                coeff = (mTime.second / 60f);
                if (config.smooth_second) {
                    long msecs = System.currentTimeMillis() % 1000;
                    coeff += (1f / 60) * msecs / 1000f;
                }
                break;
            case SECOND_HOURS:
                // Unlike getRotationAngle, this uses whole hours only and does not fold past 12,
                // so 16:40 in the second zone gives coeff 1.33.
                coeff = secondtz_hours()/12f;
                break;
            case SECOND_MINUTES:
                coeff = secondtz_mins()/60f;
                break;
            case COMPASS:
                break;
            // At 75% battery over a range of 270 degrees, the sweep is 202.5.
            case BATTERY:
                coeff = DigitalWatchFaceUtil.batteryLevel/100.0f;
                break;
            case STEPGOALPERCENTS:
            case PEDOMETER:
                coeff = DigitalWatchFaceUtil.currentSteps / (float)DigitalWatchFaceUtil.stepsPerDay;
                break;
            case PHONEBATTERY:
                coeff = DigitalWatchFaceUtil.phoneBatteryLevel/100.0f;
                break;
            case MOONDAY:
                // falls through: drawn over the whole range
            case BACKGROUND:
                // Both types draw the whole configured range, whatever the time.
                return Math.abs(endangle-startangle);
            case DAYLIGHTTIME:
                long sunrise=Long.parseLong(DigitalWatchFaceUtil.weathersunrise);
                long sunset=Long.parseLong(DigitalWatchFaceUtil.weathersunset);
                // The day length as a fraction of 24 hours: sunrise 06:00 and sunset 18:00 are
                // 43200 s apart, so coeff 0.5 and a sweep of 180 over 360. Both fields must be
                // numeric.
                coeff=Math.abs(sunrise-sunset)/3600.0f/24.0f;
                break;
            default:
                coeff = 0;
                break;
        }
        float angle=Math.abs(endangle-startangle)*coeff;
        return angle;
    }

    /**
     * Draws given text with the item's paints. When both box sizes are positive the text is
     * wrapped into the scaled box. Otherwise it is drawn as one line at l,t, where t is the
     * baseline. Non-text items and null text are only logged.
     */
    public void drawOnCanvas(Canvas canvas, String textToDraw, boolean _antialias)
    {
        int l=(int)(left*getScaleCoeff());
        int t=(int)(top*getScaleCoeff());
        if (descr_type == DESCR_TYPE.TEXT && textToDraw != null) {

            if (textPaint==null) {
                createItemTextPaint();
            }
            textPaint.setColor(Color.parseColor(color));
            textPaint.setAntiAlias(_antialias);
            if (getWidth()>0 && getHeight()>0)
            {
                Log.d(TAG,"drawOnCanvas "+t+","+l+"("+getWidth()+","+getHeight()+")");
                TextRect textRect=new TextRect(textPaint);
                // The box is converted to pixels here because getWidth and getHeight return design
                // units for text items.
                int textheight=textRect.prepare(textToDraw, (int)(getWidth()*getScaleCoeff()), (int)(getHeight()*getScaleCoeff()));
                Log.d(TAG, "drawOnCanvas textheight"+textheight);
                textRect.draw(canvas,l, t);
            }
            else
            {
                // -1 centres horizontally on the measured width: a 120 px string on a 400 px
                // canvas starts at 140. This assumes LEFT alignment in the paint.
                if (left==-1) {
                    float twidth=textPaint.measureText(textToDraw);
                    l=(canvas.getWidth()-(int)twidth)/2;
                }
                // -1 places the baseline at (canvas height - text height)/2: 40 px tall text on
                // 400 px gets a baseline at 180.
                if (top==-1) {
                    Rect bounds = new Rect();
                    textPaint.getTextBounds(textToDraw, 0, textToDraw.length(),bounds);
                    t=(canvas.getHeight()-bounds.height())/2;
                }
                canvas.drawText(textToDraw, l, t, textPaint);
            }

            // The outline is drawn after the fill, on top of it. It is centred separately with the
            // same rules so it lines up with the fill.
            if (stroke) {
                if (strokePaint == null) {
                    createItemStrokePaint();
                }
                strokePaint.setAntiAlias(_antialias);
                if (left==-1) {
                    float twidth=strokePaint.measureText(textToDraw);
                    l=(canvas.getWidth()-(int)twidth)/2;
                }
                if (top==-1) {
                    Rect bounds = new Rect();
                    strokePaint.getTextBounds(textToDraw, 0, textToDraw.length(),bounds);
                    t=(canvas.getHeight()-bounds.height())/2;
                }
                canvas.drawText(textToDraw, l, t, strokePaint);
            }
        }
        else {
            Log.d(TAG,"Item not text or text==null. Item type: "+typeToString()+" group:"+group+" name:"+name+" source:"+source+" column:"+column);
        }
    }

    private float getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Draws a chosen frame instead of the live one for IMAGE items. TEXT items ignore idx and draw
     * the live text unwrapped at the scaled position. Other kinds only log.
     */
    public void drawOnCanvas(Canvas canvas, int idx, boolean _antialias)
    {
        int l=(int)(left*getScaleCoeff());
        int t=(int)(top*getScaleCoeff());
        if (descr_type== DESCR_TYPE.TEXT) {
            if (textPaint==null) {
                createItemTextPaint();
            }
            textPaint.setColor(Color.parseColor(color));
            String curText=getCurrentText();
            textPaint.setAntiAlias(_antialias);
            canvas.drawText(curText,l, t, textPaint);
        }
        else if (descr_type== DESCR_TYPE.IMAGE) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setAntiAlias(_antialias);
            p.setFilterBitmap(true);
            // Fetches frame idx of the filemask series, clamped to filenum-1, and draws it without
            // a paint.
            canvas.drawBitmap(getBitMap(idx),l, t, null);
        }
        else if (descr_type== DESCR_TYPE.HAND || descr_type== DESCR_TYPE.ARC || descr_type== DESCR_TYPE.TABLE || descr_type== DESCR_TYPE.LINE) {
            Log.d(TAG,"drawOnCanvas idx="+idx+" unsupported now for ARC HAND TABLE LINE");
        }
    }

    /**
     * Builds the text paint once from the current settings: the scaled size, the typeface from
     * createItemTypeFace, and the alignment from align. The shadow is added only if shadow is
     * already on.
     */
    void createItemTextPaint() {
        textPaint=new TextPaint();
        textPaint.setColor(Color.parseColor(color));
        // The typeface is shared with the stroke paint, so it is created only by whichever paint
        // is built first.
        if (textTypeface==null) createItemTypeFace();
        textPaint.setTypeface(textTypeface);
        if (antialias==0) textPaint.setAntiAlias(false); else textPaint.setAntiAlias(true);
        textPaint.setTextSize(fontsize*getScaleCoeff());
        textPaint.setTextAlign(stringToAlign());
        if (shadow) textPaint.setShadowLayer(shadowradius,shadowdx,shadowdy,shadowcolor);
    }

    /**
     * Same typeface, size and alignment as the text paint, so the outline matches the fill glyph
     * for glyph. It draws in STROKE style with strokewidth.
     */
    void createItemStrokePaint() {
        strokePaint=new Paint();
        strokePaint.setColor(Color.parseColor(strokecolor));
        if (textTypeface==null) createItemTypeFace();
        strokePaint.setTypeface(textTypeface);
        if (antialias==0) strokePaint.setAntiAlias(false); else strokePaint.setAntiAlias(true);
        strokePaint.setTextSize(fontsize*getScaleCoeff());
        strokePaint.setTextAlign(stringToAlign());
        strokePaint.setStrokeWidth(strokewidth);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Builds the style bits (bold 1 plus italic 2 gives 3, bold italic). A null font gives
     * sans-serif. A font the parent loader has is read from its bytes. Any other name is passed to
     * Typeface.create as a family name.
     */
    void createItemTypeFace() {
        int typefacestyle=0;
        if (fontbold!=0) typefacestyle|= Typeface.BOLD;
        if (fontitalic!=0) typefacestyle|= Typeface.ITALIC;
        if (font==null) { this.textTypeface = Typeface.create(Typeface.SANS_SERIF, typefacestyle); }
        else if (parent.isFileExist(font)) {
            byte[] fontData=parent.getFile(font);
            this.textTypeface = getFontFromByteBuffer(fontData);
            // Re-applies the style, because a typeface loaded from a file comes without the bold
            // or italic bits.
            this.textTypeface = Typeface.create(this.textTypeface, typefacestyle);
        } else {
            Log.d(TAG,"File "+font+" not found");
            this.textTypeface = Typeface.create(font, typefacestyle);
        }
    }

    /**
     * Typeface.createFromFile needs a path, so the bytes go to a temporary file in tempFolder
     * named from the current time in milliseconds. On IOException it returns plain sans-serif.
     */
    private Typeface getFontFromByteBuffer(byte[] fontData) {
        String outPath = tempFolder + "/" + System.currentTimeMillis()+".raw";
        Typeface tf;
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outPath));
            bos.write(fontData,0,fontData.length);
            bos.close();
            tf = Typeface.createFromFile(outPath);
            // clean up
            new File(outPath).delete();
        } catch (IOException e)
        {
            Log.e(TAG,"Error creating font!");
            tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        }
        return(tf);
    }

    /**
     * With filemask set, returns the frame chosen by getBitmapIndex, or null for a negative index.
     * Otherwise it loads and scales file once, loads disableddata, and then may swap in the
     * disabled image according to the source position.
     */
    public Bitmap getBitMap()
    {
        if (filemask!=null) {
            int idx=getBitmapIndex();
            if (idx>=0) return getBitMap(idx);
        } else {
            // Loads only while currentBitmap is empty, so the scaled single image is kept for
            // later calls.
            if (file!=null && currentBitmap==null) {
                Log.d(TAG, "load file "+file);
                currentBitmap=parent.getImage(file);
                // Scaling is applied once at load time, so getWidth and getHeight already report
                // pixel sizes.
                if (currentBitmap!=null && getScaleCoeff()!=1.0f) {
                    currentBitmap = Bitmap.createScaledBitmap(currentBitmap, (int) (currentBitmap.getWidth() * getScaleCoeff()), (int) (currentBitmap.getHeight() * getScaleCoeff()), true);
                }
                if (currentBitmap!=null) {
                    if (active!=0) {
                        // Fills the active size in design units by undoing the scale: a 150 px
                        // bitmap at scale 1.5 gives activewidth 100.
                        if (activewidth==0 && activeheight==0) {
                            activewidth=(int)(currentBitmap.getWidth()/getScaleCoeff());
                            activeheight=(int)(currentBitmap.getHeight()/getScaleCoeff());
                        }
                        // Copies the item position into the active rectangle only if none was set
                        // and the item is not at the origin. getLeft()/scale gives back left, give
                        // or take truncation.
                        if (activeleft==0 && activetop==0 && (top!=0 || left!=0)) {
                            activeleft=(int)(getLeft()/getScaleCoeff());
                            activetop=(int)(getTop()/getScaleCoeff());
                        }
                    }
                }
            }
            // disableddata is loaded and scaled again on every call, and its size can fill an
            // empty active rectangle just as the main image does.
            if (disableddata!=null) {
                disabledBitmap=parent.getImage(disableddata);
                if (disabledBitmap!=null && getScaleCoeff()!=1.0f) {
                    disabledBitmap = Bitmap.createScaledBitmap(disabledBitmap, (int) (disabledBitmap.getWidth() * getScaleCoeff()), (int) (disabledBitmap.getHeight() * getScaleCoeff()), true);
                }
                if (disabledBitmap!=null) {
                    if (active!=0) {
                        if (activewidth==0 && activeheight==0) {
                            activewidth=(int)(disabledBitmap.getWidth()/getScaleCoeff());
                            activeheight=(int)(disabledBitmap.getHeight()/getScaleCoeff());
                        }
                        if (activeleft==0 && activetop==0 && (top!=0 || left!=0)) {
                            activeleft=(int)(getLeft()/getScaleCoeff());
                            activetop=(int)(getTop()/getScaleCoeff());
                        }
                    }
                }
            }

            // The normal image is the default. The disabled one replaces it only when a flag
            // matches the source position, and that may be null if disableddata was not found.
            Bitmap result=currentBitmap;
            if (source!=null) {
                Source s = config.getSource(source);
                if ((disabledatbegin || disabledatend) && s != null) {
                    // Position 1 is the first row; matching getCount is the last.
                    if (s.getPosition() == 1 && disabledatbegin) {
                        result = disabledBitmap;
                    } else if (s.getPosition() == s.getCount() && disabledatend) {
                        result = disabledBitmap;
                    }
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Loads frame filen of the filemask series unless it is already held. Indexes above filenum-1
     * are clamped: with 10 frames, 12 becomes 9. There is no lower clamp.
     */
    Bitmap getBitMap(int filen)
    {
        if (currentBitmap==null || filen!=curBitmapIndex) {
            if (filen > filenum - 1) filen = filenum - 1;
            // bitmapindex and curBitmapIndex both follow the loaded frame, so the next call with
            // the same index returns the cached bitmap.
            bitmapindex=filen;
            curBitmapIndex=filen;
            currentBitmap=parent.getImage(filemask,bitmapindex);
            if (currentBitmap!=null && getScaleCoeff()!=1.0f) {
                currentBitmap = Bitmap.createScaledBitmap(currentBitmap, (int) (currentBitmap.getWidth() * getScaleCoeff()), (int) (currentBitmap.getHeight() * getScaleCoeff()), true);
            }
            if (currentBitmap!=null) {
                if (active!=0) {
                    if (activewidth==0 && activeheight==0) {
                        activewidth=(int)(currentBitmap.getWidth()/getScaleCoeff());
                        activeheight=(int)(currentBitmap.getHeight()/getScaleCoeff());
                    }
                    if (activeleft==0 && activetop==0 && (top!=0 || left!=0)) {
                        activeleft=(int)(getLeft()/getScaleCoeff());
                        activetop=(int)(getTop()/getScaleCoeff());
                    }
                }
            }
        }
        return currentBitmap;
    }

    /**
     * Chooses the frame number for the item's type from the clock, DigitalWatchFaceUtil or config.
     * Types with no case give 0. Results may fall outside 0..filenum-1; getBitMap(int) clamps only
     * the top.
     */
    int getBitmapIndex()
    {
        Time mTime=new Time();
        mTime.setToNow();
        int result=0;
        switch (type) {
            case HOUR_HAND: {
                // Hand types return the stored index unchanged. Their motion comes from rotation,
                // not from choosing frames.
                result = bitmapindex; //hour
            } break;
            case HOURS24: {
                result = mTime.hour;
            } break;
            case MIN_HAND: {
                result = bitmapindex; //mins
            } break;
            case SEC_HAND: {
                result = bitmapindex; //secs
            } break;
            case SECOND_HOURS: {
                result = secondtz_hours();
            } break;
            case SECOND_MINUTES: {
                result = secondtz_mins();
            } break;

            case BATTERY: {
                // Battery 47% with 10 frames gives 4. At 100% it gives 10, which getBitMap(int)
                // clamps to 9.
                result = (int) (DigitalWatchFaceUtil.batteryLevel / 100.0f * filenum);
            } break;
            case STEPGOALPERCENTS:
            case PEDOMETER: {
                // Steps over the goal give indexes past the last frame, and the frame loader
                // clamps them.
                result = (int) (DigitalWatchFaceUtil.currentSteps / (float)DigitalWatchFaceUtil.stepsPerDay * filenum);
            } break;
            case PHONEBATTERY: {
                result = (int) (DigitalWatchFaceUtil.phoneBatteryLevel / 100.0f * filenum);
            } break;
            case MOONDAY: {
                if (filenum>0) {
                    MoonPhase moon = new MoonPhase(Calendar.getInstance());
                    moon.getPhase();
                    double dayidx = moon.getMoonAgeDay();
                    // Thirty frames use the whole day of the moon's age directly. Other counts
                    // scale the age by filenum/SYNMONTH before truncating.
                    if (filenum==30) result=(int)dayidx;
                    else result=(int)((filenum/MoonPhase.SYNMONTH)*dayidx);
                }
            } break;
            case BACKGROUND: {
                result = bitmapindex;
            } break;

            case AMPM: {
                // Four quarters of the day in 12-hour mode: hours 0 to 5 give 0, 6 to 11 give 1,
                // 12 to 17 give 2, 18 to 23 give 3. In 24-hour mode -1 makes getBitMap return
                // null, so nothing is drawn.
                if (config.mode_12h) result = mTime.hour / 6;
                else result=-1;
            } break;
            case HOUR_MAJOR: {
                if (config.mode_12h) {
                    // 12-hour tens digit: 13:00 gives 1, so tens 0. Midnight gives 12, so tens 1.
                    result = (mTime.hour % 12);
                    if (result == 0) result = 12;
                    result = result / 10;
                } else {
                    result = mTime.hour / 10;
                }
            } break;
            case HOUR_MINOR: {
                if (config.mode_12h) {
                    // 12-hour units digit: 00:xx and 12:xx both read 12, so the digit is 2.
                    result = (mTime.hour % 12);
                    if (result == 0) result = 12;
                    result = (result % 10);
                } else {
                    result = mTime.hour % 10;
                }
            } break;
            case MINUTE_MAJOR: {
                result = mTime.minute / 10;
            } break;
            case MINUTE_MINOR: {
                result = mTime.minute % 10;
            } break;
            case SEC_MAJOR: {
                result = mTime.second / 10;
            } break;
            case SEC_MINOR: {
                result = mTime.second % 10;
            } break;
            case HOURS: {
                if (config.mode_12h) {
                    result = mTime.hour % 12;
                    if (result == 0) result = 12;
                } else {
                    result = mTime.hour;
                }
            } break;
            case MINUTES: {
                result = mTime.minute;
            } break;
            case SECONDS: {
                int secs12_num = mTime.second;
                // Sixty frames show the second directly. Two frames alternate on odd and even
                // seconds. Other counts scale down: 12 frames at 37 s give 7.
                if (getFilenum() != 60) {
                    if (getFilenum() == 2) {
                        secs12_num %= 2;
                    } else {
                        secs12_num = secs12_num * getFilenum() / 60;
                    }
                }
                result = secs12_num;
            } break;
            case SECOND_HOUR_MAJOR: {
                int hours = secondtz_hours();
                // The second-zone hour is always on the 24-hour clock here, with no 12-hour
                // folding, unlike the text path.
                result = hours / 10;
            } break;
            case SECOND_HOUR_MINOR: {
                int hours = secondtz_hours();
                result = hours % 10;
            } break;
            case SECOND_MINUTE_MAJOR: {
                result = secondtz_mins() / 10;
            } break;
            case SECOND_MINUTE_MINOR: {
                result = secondtz_mins() % 10;
            } break;

            case DAY: {
                result = mTime.monthDay;
            } break;
            case DAY_MINOR: {
                result = mTime.monthDay % 10;
            } break;
            case DAY_MAJOR: {
                result = mTime.monthDay / 10;
            } break;
            case MONTH: {
                // Time.month counts from 0, so January selects frame 0.
                result = mTime.month;
            } break;
            case MONTH_MINOR: {
                result = mTime.month % 10;
            } break;
            case MONTH_MAJOR: {
                result = mTime.month / 10;
            } break;
            case YEAR: {
                result = mTime.year;
            } break;
            case YEAR_MINOR: {
                // For years 2000 to 2099, these are the units and tens digits of the two-digit
                // year.
                result = (mTime.year - 2000) % 10;
            } break;
            case YEAR_MAJOR: {
                result = (mTime.year - 2000) / 10;
            } break;
            case WEEKDAY: {
                // Time.weekDay counts from 0 for Sunday.
                result = mTime.weekDay;
            } break;
            case HEARTRATE: {
                // 0 means no sensor, 1 means a sensor with no reading yet, and 2 means a reading.
                // Falling through into WEATHER_ICON, a filenum of 9 or 18 then replaces this with
                // the weather frame.
                if (DigitalWatchFaceUtil.heartRatePresents)
                {
                    if (DigitalWatchFaceUtil.currentHeartRate==0)
                    {
                        result=1; // for searching ...
                    }
                    else
                        result=2;
                }
                else
                    result=0;
            }  // fallthrough to next case, NB!
            case WEATHER_ICON: {
                // map the weather icon code to 9 (day/night alike) or 18 (day and night) images
                if (filenum==9) {
                    // Each code pair sets its own value, so at most one test matches. An unknown
                    // code keeps frame 0. With any frame count other than 9 or 18, the result
                    // stays 0.
                    result=0;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("01d")) result=0;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("01n")) result=0;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("02d")) result=1;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("02n")) result=1;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("03d")) result=2;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("03n")) result=2;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("04d")) result=3;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("04n")) result=3;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("09d")) result=4;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("09n")) result=4;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("10d")) result=5;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("10n")) result=5;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("11d")) result=6;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("11n")) result=6;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("13d")) result=7;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("13n")) result=7;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("50d")) result=8;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("50n")) result=8;
                }
                else if (filenum==18) {
                    result=0;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("01d")) result=0;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("01n")) result=1;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("02d")) result=2;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("02n")) result=3;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("03d")) result=4;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("03n")) result=5;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("04d")) result=6;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("04n")) result=7;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("09d")) result=8;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("09n")) result=9;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("10d")) result=10;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("10n")) result=11;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("11d")) result=12;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("11n")) result=13;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("13d")) result=14;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("13n")) result=15;
                    if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("50d")) result=16;
                    else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("50n")) result=17;
                }
            } break;
            case WEATHER_WINDDIRECTION: {
                // weatherwinddirection must be numeric, or parseDouble throws. Negative degrees
                // are lifted by whole turns: -30 adds 360 to give 330.
                double deg=Double.parseDouble(DigitalWatchFaceUtil.weatherwinddirection);
                int degPositive=(int)deg;
                if(deg<0) {
                    degPositive+=(int)( -deg / 360.0 +1.0 )*360;
                }
                int degNormalized=degPositive%360;
                // Adding 11 shifts by about half a sector, so each frame is centred on its
                // direction. The sector width is the integer 360/filenum. With 16 frames the width
                // is 22, and 95 degrees gives 106/22 = 4. 355 degrees gives 16, which wraps to 0.
                int degRotated=degNormalized+11;
                result=(degRotated/(360/filenum))%filenum;
            } break;
            case MAP: {
                result=0;
            }break;
            case ALARM: {
                result=0;
            }break;
            case TIMER: {
                result=0;
            }break;
            // The empty blocks fall through to TIMER_MSECS, so all four timer parts use frame 0.
            case TIMER_HOURS: {}
            case TIMER_MINS: {}
            case TIMER_SECS: {}
            case TIMER_MSECS: {
                result=0;
            }break;
            case TIMER_CLEAR: {result=0;}break;
            case TIMER_STARTSTOP:
                // Frame 0 while the timer is paused and 1 in every other state.
                result=config.timer_state== FaceConfig.TIMER_MODE.PAUSED?0:1;
                break;
            case KEEP: {
                result=0;
            }break;
            case MOONPHASE: {
                if (filenum>0) {
                    Calendar cal=Calendar.getInstance();
                    MoonPhase moon = new MoonPhase(cal);
                    int phaseidx = moon.getPhaseIndex();
                    // Eight frames map one to one with the eight phases. Sixteen frames use every
                    // second frame: phase 3 gives 6.
                    if (filenum == 8) result = phaseidx;
                    else
                        result = (int) (phaseidx * (filenum / 8f));
                }
            }break;
        }
        return result;
    }

    /**
     * Builds the display string for the item's type. It starts from text, so ITEM_TYPE.TEXT and
     * types with no case return text unchanged. formatText falls back to "%d" when text is null,
     * so that format must suit the type's argument.
     */
    String getCurrentText()
    {
        String result=text;
        String defFormat = "%d";
        String formatText = defFormat;
        if (text != null) {
            formatText = text;
        }
        // The shared mTime is refreshed here, in the current zone, which may have changed since the
        // item was made. secondtz_hours and secondtz_mins refresh it too.
        mTime.clear(Time.getCurrentTimezone());
        mTime.setToNow();
        // Only the SimpleDateFormat cases use this instant; all other cases read mTime.
        Date now = new Date();
        switch (type) {
            case HOURS24: {
                result = String.format(formatText, mTime.hour);
            } break;
            case SECOND_HOURS: {
                int hours = secondtz_hours();
                // 12-hour folding for the second zone: 0 and 12 both read 12, and 15 reads 3.
                if (config.mode_12h) {
                    hours = hours % 12;
                    if (hours == 0)
                        hours = 12;
                }
                result = String.format(formatText, hours);
            } break;
            case SECOND_MINUTES: {
                result = String.format(formatText, secondtz_mins());
            } break;
            case COMPASS: {
                result = String.format(formatText, DigitalWatchFaceUtil.compassAngle);
            } break;
            case BATTERY: {
                result = String.format(formatText, DigitalWatchFaceUtil.batteryLevel);
            } break;
            case STEPGOALPERCENTS: {
                // Given as a whole percent: 4500 of 10000 steps gives 45.
                result = String.format(formatText, (int)(DigitalWatchFaceUtil.currentSteps / (float)DigitalWatchFaceUtil.stepsPerDay * 100.0f));
            } break;
            case PEDOMETER: {
                String unitname;
                // The unit is dropped for plain step counts, and when a visible PEDOMETER_UNIT
                // item already shows it. This case ignores text.
                if (DigitalWatchFaceUtil.stepunit.equalsIgnoreCase("steps")) unitname=""; else unitname=DigitalWatchFaceUtil.stepunit;
                if (config.getVisibleItemsCountById(ITEM_TYPE.PEDOMETER_UNIT)>0) unitname="";
                // Step counts are padded to five digits (4500 gives "04500"). Distances get one
                // decimal: 4000 steps of 75 cm in km gives "3.0".
                result = String.format(DigitalWatchFaceUtil.stepunit.equalsIgnoreCase("steps")?"%05.0f%s":"%02.1f%s", DigitalWatchFaceUtil.currentSteps*getStepsCoeff(),unitname);
            }  break;
            case PHONEBATTERY: {
                result = String.format(formatText, DigitalWatchFaceUtil.phoneBatteryLevel);
            } break;
            case MOONDAY: {
                Calendar cal=Calendar.getInstance();
                MoonPhase moon = new MoonPhase(cal);
                moon.getPhase();
                // The age is floored and shown from 1, so an age of 0.4 days reads "1".
                int phaseidx=(int)Math.floor(moon.getMoonAgeDay());
                result = String.format(formatText, phaseidx + 1);
                Log.d(TAG,"MOON:"+cal.get(Calendar.DAY_OF_MONTH)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.YEAR)+" phaseIndex "+phaseidx+" day "+moon.getMoonAgeDay()+" "+moon.getMoonAgeAsDays());
            } break;
            case DAYLIGHTTIME: {
                long sunrise=Long.parseLong(DigitalWatchFaceUtil.weathersunrise);
                // Ignores text. A day 45015 s long is split into 12 h, 30 min and 15 s, and
                // printed as "12:30:15".
                long dl_allsecs=Math.abs(Long.parseLong(DigitalWatchFaceUtil.weathersunset)-sunrise);
                long dl_hours=dl_allsecs/3600;
                long dl_mins=(dl_allsecs%3600)/60;
                long dl_secs=dl_allsecs%60;
                result = String.format("%02d:%02d:%02d",dl_hours,dl_mins,dl_secs);
            } break;
            case BACKGROUND: {
                if (source!="" && column!="") {
                    Source src=config.getSource(source);
                    if (src!=null) {
                        int colIdx=src.getColumnIndex(column);
                        if (colIdx!=-1) {
                            // A matching column prints its current string through text or "%s", or
                            // "" for a source with no rows. The pseudo columns _number and _count
                            // give the position and the row count.
                            if (src.count>0) result=String.format(text!=null?text:"%s",src.getString(colIdx));
                            else result="";
                        }
                        else if (column.equalsIgnoreCase("_number")) result=String.format(text!=null?text:"%d",src.getPosition());
                        else if (column.equalsIgnoreCase("_count")) result=String.format(text!=null?text:"%d",src.count);
                    }
                    else {
                        Log.d(TAG, "Source " + source + " is null");
                    }
                    Log.d(TAG,"BACKGROUND Source:"+source+" column:"+column+" value:"+result);
                }
            } break;

            case AMPM: {
                // 12-hour mode shows AM or PM; 24-hour mode shows nothing.
                if (config.mode_12h)
                    result=getAmPmString(mTime.hour);
                else result="";
            } break;
            case HOUR_MAJOR: {
                if (config.mode_12h) {
                    int hrs=(mTime.hour % 12);
                    // Midnight and noon read 12, so the tens digit is 1. At 09:00 the digit is 0.
                    if (mTime.hour % 12 == 0) hrs = 12;
                    result = String.format(formatText, hrs/10);
                }
                else
                    result = String.format(formatText, mTime.hour/10);
            } break;
            case HOUR_MINOR: {
                if (config.mode_12h) {
                    int hrs=(mTime.hour % 12);
                    if (mTime.hour % 12 == 0) hrs = 12;
                    result = String.format(formatText, hrs % 10);
                }
                else
                    result = String.format(formatText, mTime.hour % 10);
            } break;
            case MINUTE_MAJOR: {
                result = String.format(formatText, mTime.minute/10);
            } break;
            case MINUTE_MINOR: {
                result = String.format(formatText, mTime.minute % 10);
            } break;
            case SEC_MAJOR: {
                result = String.format(formatText, mTime.second/10);
            } break;
            case SEC_MINOR: {
                result = String.format(formatText, mTime.second % 10);
            } break;
            case HOURS: {
                if (config.mode_12h) {
                    int hrs=(mTime.hour % 12);
                    if (mTime.hour % 12 == 0) hrs = 12;
                    result = String.format(formatText, hrs);
                }
                else
                    result = String.format(formatText, mTime.hour);
            } break;
            case MINUTES: {
                result = String.format(formatText, mTime.minute);
            } break;
            case SECONDS: {
                result = String.format(formatText, mTime.second);
            } break;
            case SECOND_HOUR_MAJOR: {
                int hours=secondtz_hours();
                if (config.mode_12h) {
                    hours = hours % 12;
                    if (hours == 0)
                        hours = 12;
                    // Tens digit of the second-zone hour, folded to 1..12 first in 12-hour mode.
                    hours = hours / 10;
                }
                else
                    hours= hours / 10;
                result = String.format(formatText, hours);
            } break;
            case SECOND_HOUR_MINOR: {
                int hours=secondtz_hours();
                if (config.mode_12h){
                    hours=hours%12;
                    if (hours == 0) hours = 12;
                    hours=hours % 10;
                }
                else
                    hours=hours%10;
                result = String.format(formatText, hours);
            } break;
            case SECOND_MINUTE_MAJOR: {
                result = String.format(formatText, secondtz_mins()/10);
            } break;
            case SECOND_MINUTE_MINOR: {
                result = String.format(formatText, secondtz_mins()%10);
            } break;

            case DAY: {
                result = String.format(formatText, mTime.monthDay);
            } break;
            case DAY_MINOR: {
                // Digit cases for day, month and year always use "%d" and ignore text.
                result = String.format("%d", mTime.monthDay%10);
            } break;
            case DAY_MAJOR: {
                result = String.format("%d", mTime.monthDay/10);
            } break;
            // MONTH, YEAR and WEEKDAY fall through to DATE and format the current date with text
            // as a SimpleDateFormat pattern in the default locale, such as "MMM" or "EEE". text
            // must not be null here.
            case MONTH: {}
            case YEAR: {}
            case WEEKDAY: {}
            case DATE: {
                SimpleDateFormat sdf = new SimpleDateFormat(text);
                if (uppercase!=0)
                    result = sdf.format(now).toUpperCase();
                else result=sdf.format(now);
            } break;
            case MONTH_MINOR: {
                // The month counts from 0, so December (11) gives minor 1 and major 1.
                result = String.format("%d", mTime.month%10);
            } break;
            case MONTH_MAJOR: {
                result=String.format("%d", mTime.month / 10);
            } break;
            case YEAR_MINOR: {
                result=String.format("%d", (mTime.year-2000)%10);
            } break;
            case YEAR_MAJOR: {
                result=String.format("%d", (mTime.year-2000)/10);
            } break;
            case HEARTRATE: {
                result = String.format(formatText, DigitalWatchFaceUtil.currentHeartRate);
            } break;
            case WEATHER_ICON: {
                // Maps the code to a description, or "n/a". The string then goes through
                // formatText, which must take a string argument such as "%s"; the default "%d"
                // does not.
                result="n/a";
                if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("01d"))
                    result="clear sky";
                else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("01n"))
                    result="clear sky";
                if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("02d"))
                    result="few clouds";
                else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("02n"))
                    result="few clouds";
                if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("03d"))
                    result="scattered clouds";
                else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("03n"))
                    result="scattered clouds";
                if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("04d"))
                    result="broken clouds";
                else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("04n"))
                    result="broken clouds";
                if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("09d"))
                    result="shower rain";
                else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("09n"))
                    result="shower rain";
                if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("10d"))
                    result="rain";
                else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("10n"))
                    result="rain";
                if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("11d"))
                    result="thunderstorm";
                else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("11n"))
                    result="thunderstorm";
                if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("13d"))
                    result="snow";
                else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("13n"))
                    result="snow";
                if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("50d"))
                    result="mist";
                else if (DigitalWatchFaceUtil.weathericon.equalsIgnoreCase("50n"))
                    result="mist";
                result = String.format(formatText, result);
            }  break;
            case WEATHER_TEMP: {
                // Temperatures arrive in Kelvin. 293.15 gives 20.0 °C or 68.0 °F. text must take a
                // floating-point argument, for example "%.0f". A value that does not parse counts
                // as 273.0, which gives -0.15 °C.
                if (DigitalWatchFaceUtil.weathertemp.equalsIgnoreCase("n/a"))
                    result="n/a";
                else {
                    double orig_temp = 273.0;
                    try {
                        orig_temp=Double.parseDouble(DigitalWatchFaceUtil.weathertemp);
                    } catch (NumberFormatException e) {
                        //nothing
                    }
                    if (DigitalWatchFaceUtil.weathercelsius)
                        result = String.format(formatText, (orig_temp - 273.15f));
                    else
                        result = String.format(formatText, ((orig_temp-273.15f)* 9 / 5 + 32));
                }
                String unitname;
                if (DigitalWatchFaceUtil.weathercelsius) unitname="\u00B0C"; else unitname="\u00B0F";
                if (nounit) unitname="";
                // The unit is appended unless nounit is set or a visible WEATHER_TEMP_UNIT item
                // shows it separately. It is appended to "n/a" as well.
                if (config.getVisibleItemsCountById(ITEM_TYPE.WEATHER_TEMP_UNIT)==0)
                    result+=unitname;
            }  break;
            case WEATHER_TEMP_MIN: {
                if (DigitalWatchFaceUtil.weathertempmin.equalsIgnoreCase("n/a"))
                    result="n/a";
                else {
                    double orig_temp = 273.0;
                    try {
                        orig_temp=Double.parseDouble(DigitalWatchFaceUtil.weathertempmin);
                    } catch (NumberFormatException e) {
                        //nothing
                    }
                    if (DigitalWatchFaceUtil.weathercelsius)
                        result = String.format(formatText, (orig_temp - 273.15f));
                    else
                        result = String.format(formatText, ((orig_temp-273.15f)* 9 / 5 + 32));
                }
                String unit;
                if (DigitalWatchFaceUtil.weathercelsius) unit="\u00B0C"; else unit="\u00B0F";
                if (nounit) unit="";
                // Same unit rule as WEATHER_TEMP, checked against the same WEATHER_TEMP_UNIT item.
                if (config.getVisibleItemsCountById(ITEM_TYPE.WEATHER_TEMP_UNIT)==0)
                    result+=unit;
            }  break;
            case WEATHER_TEMP_MAX: {
                if (DigitalWatchFaceUtil.weathertempmax.equalsIgnoreCase("n/a"))
                    result="n/a";
                else {
                    double orig_temp = 273.0;
                    try {
                        orig_temp=Double.parseDouble(DigitalWatchFaceUtil.weathertempmax);
                    } catch (NumberFormatException e) {
                        //nothing
                    }
                    if (DigitalWatchFaceUtil.weathercelsius)
                        result = String.format(formatText, (orig_temp - 273.15f));
                    else
                        result = String.format(formatText, (((orig_temp - 273.15f)) * 9 / 5 + 32));
                }
                String s=DigitalWatchFaceUtil.weathercelsius?"\u00B0C":"\u00B0F";
                if (nounit) s="";
                if (config.getVisibleItemsCountById(ITEM_TYPE.WEATHER_TEMP_UNIT)==0)
                    result+=s;
            } break;
            case WEATHER_TEMP_UNIT: {
                if (DigitalWatchFaceUtil.weathercelsius)
                    result="\u00B0C";
                else result="\u00B0F";
            }  break;
            case WEATHER_LOCATIONNAME: {
                result=String.format(formatText,DigitalWatchFaceUtil.weathername);
            }  break;
            case WEATHER_PRESSURE: {
                double orig_pres = 0.0;
                try {
                    orig_pres=Double.parseDouble(DigitalWatchFaceUtil.weatherpressure);
                } catch (NumberFormatException e) {
                    //nothing
                }
                // hPa values are shown as they are. Any other unit divides the hPa figure by
                // 1.3332239, so 1013 becomes about 759.8. An unparsable pressure counts as 0.
                if (DigitalWatchFaceUtil.weatherpressureunit.equalsIgnoreCase("hPa"))
                    result = String.format(formatText, (orig_pres));
                else
                    result = String.format(formatText, (orig_pres/1.3332239));
                String unitname=DigitalWatchFaceUtil.weatherpressureunit;
                if (nounit) unitname="";
                if (config.getVisibleItemsCountById(ITEM_TYPE.WEATHER_PRESSURE_UNIT)==0)
                    result+=unitname;
            }  break;
            case WEATHER_PRESSURE_UNIT: {
                // Shows the configured unit name through formatText, which must take a string.
                result=String.format(formatText,DigitalWatchFaceUtil.weatherpressureunit);
            }  break;
            case WEATHER_HUMIDITY: {
               result=String.format(formatText,DigitalWatchFaceUtil.weatherhumidity);
            }  break;
            case WEATHER_WINDSPEED: {
                // weatherwindspeed must be numeric, or parseDouble throws. text must take a
                // floating-point argument.
                double speed=Double.parseDouble(DigitalWatchFaceUtil.weatherwindspeed);
                result=String.format(formatText,speed);
            }  break;
            case WEATHER_WINDDIRECTION: {
                double deg=Double.parseDouble(DigitalWatchFaceUtil.weatherwinddirection);
                // Negative degrees are normalised as in getBitmapIndex, so -30 becomes 330, which
                // falls in sector 15, NNW.
                int degPositive=(int)(deg);
                if(deg<0) {
                    degPositive+=(int)( -deg / 360.0 +1.0 )*360;
                }
                int sector=((degPositive%360)+11)/22; //16 points, 360/16=22.5, 11.25=22.5/2
                String wndresult="N";
                switch (sector){
                    case 0: wndresult="N"; break;
                    case 1: wndresult="NNE"; break;
                    case 2: wndresult="NE"; break;
                    case 3: wndresult="ENE"; break;
                    case 4: wndresult="E"; break;
                    case 5: wndresult="ESE"; break;
                    case 6: wndresult="SE"; break;
                    case 7: wndresult="SSE"; break;
                    case 8: wndresult="S"; break;
                    case 9: wndresult="SSW"; break;
                    case 10: wndresult="SW"; break;
                    case 11: wndresult="WSW"; break;
                    case 12: wndresult="W"; break;
                    case 13: wndresult="WNW"; break;
                    case 14: wndresult="NW"; break;
                    case 15: wndresult="NNW"; break;
                    // Directions from 349 degrees on reach sector 16 (349 + 11 = 360, divided by
                    // 22). This returns "N" at once, without applying formatText.
                    case 16: result="N"; return result;
                }
                result=String.format(formatText,wndresult);

            }  break;
            case WEATHER_SUNSET: {
                // The default key value passes through as is. Any other value is read as seconds
                // since the epoch and formatted with text as a SimpleDateFormat pattern;
                // Long.parseLong throws on other non-numeric strings.
                if (DigitalWatchFaceUtil.weathersunset.equalsIgnoreCase(DigitalWatchFaceUtil.WEATHERSUNSET_KEY_DEFAULT)) {
                    result=DigitalWatchFaceUtil.WEATHERSUNSET_KEY_DEFAULT;
                }
                else {
                    // Sunset epoch seconds are turned into milliseconds and formatted with text as
                    // a SimpleDateFormat pattern, such as "HH:mm", in the default zone.
                    long sunset=Long.parseLong(DigitalWatchFaceUtil.weathersunset);
                    Date sunsetdate=new Date(sunset * 1000);
                    SimpleDateFormat sdf=new SimpleDateFormat(text);
                    if (uppercase!=0)
                        result=sdf.format(sunsetdate).toUpperCase();
                    else result=sdf.format(sunsetdate);
                }
            }  break;
            case WEATHER_SUNRISE: {
                // Same handling as sunset: the default key value passes through, and anything else
                // must be epoch seconds.
                if (DigitalWatchFaceUtil.weathersunrise.equalsIgnoreCase(DigitalWatchFaceUtil.WEATHERSUNRISE_KEY_DEFAULT)) {
                    result=DigitalWatchFaceUtil.WEATHERSUNRISE_KEY_DEFAULT;
                }
                else {
                    long sunrise=Long.parseLong(DigitalWatchFaceUtil.weathersunrise);
                    Date sunsetdate=new Date(sunrise * 1000);
                    SimpleDateFormat sdf=new SimpleDateFormat(text);
                    if (uppercase!=0)
                        result=sdf.format(sunsetdate).toUpperCase();
                    else result=sdf.format(sunsetdate);
                }
            }  break;
            case MISSEDCALLS: {
                // A zero count on a text item is replaced by a literal: "" when hideifnull is 1,
                // otherwise "0", without formatting. Image items format the zero, so it can choose
                // a frame.
                if (DigitalWatchFaceUtil.missedcalls==0 && descr_type== DESCR_TYPE.TEXT) {
                    if (hideifnull==1) result="";
                    else result="0";
                }
                else
                    result=String.format(formatText,DigitalWatchFaceUtil.missedcalls);
            } break;
            case UNREADSMS: {
                if (DigitalWatchFaceUtil.unreadsms==0 && descr_type== DESCR_TYPE.TEXT) {
                    if (hideifnull==1) result="";
                    else result="0";
                }
                else
                    result=String.format(formatText,DigitalWatchFaceUtil.unreadsms);
            } break;
            case TODAYEVENTS: {
                if (DigitalWatchFaceUtil.todayevents==0 && descr_type== DESCR_TYPE.TEXT) {
                    if (hideifnull==1) result="";
                    else result="0";
                }
                else
                    result=String.format(formatText,DigitalWatchFaceUtil.todayevents);
            } break;
            case MAP: {
                result=text;
            }break;
            case ALARM: {
                result=text;
            }break;
            case TIMER_HOURS: {result=String.format(formatText,config.timer_hours);}break;
            case TIMER_MINS: {result=String.format(formatText,config.timer_mins);}break;
            case TIMER_SECS: {result=String.format(formatText,config.timer_secs);}break;
            // Milliseconds are divided by 10 to show hundredths: 875 ms reads 87.
            case TIMER_MSECS: {result=String.format(formatText,config.timer_msecs/10);}break;
            case TIMER_LAP_HOURS: {result=String.format(formatText,config.timer_lastlap_hours);}break;
            case TIMER_LAP_MINS: {
                // The lap fields stay blank until a lap has minutes, seconds or milliseconds. Lap
                // hours alone do not count.
                if (config.timer_lastlap_mins>0 || config.timer_lastlap_secs>0 || config.timer_lastlap_msecs>0)
                    result=String.format(formatText,config.timer_lastlap_mins);
                else
                    result="";
            }break;
            case TIMER_LAP_SECS: {
                if (config.timer_lastlap_mins>0 || config.timer_lastlap_secs>0 || config.timer_lastlap_msecs>0)
                    result=String.format(formatText,config.timer_lastlap_secs);
                else
                    result="";
            }break;
            case TIMER_LAP_MSECS: {
                if (config.timer_lastlap_mins>0 || config.timer_lastlap_secs>0 || config.timer_lastlap_msecs>0)
                    result=String.format(formatText,config.timer_lastlap_msecs/10);
                else
                    result="";
            }break;

            case ALARM_HOURS: {
                Log.d(TAG,"alarm_hours "+config.alarm_hours);
                // A positive alarmms means an alarm is set; otherwise each part shows "--".
                if (config.alarmms>0)
                    result=String.format(formatText,config.alarm_hours);
                else
                    result="--";
            } break;
            case ALARM_MINS: {
                Log.d(TAG,"alarm_mins "+config.alarm_mins);
                if (config.alarmms>0)
                    result=String.format(formatText,config.alarm_mins);
                else
                    result="--";
            } break;
            case ALARM_SECS: {
                Log.d(TAG,"alarm_secs "+config.alarm_secs);
                if (config.alarmms>0)
                    result=String.format(formatText,config.alarm_secs);
                else
                    result="--";
            } break;

            case MOONPHASE: {
                MoonPhase moon = new MoonPhase(Calendar.getInstance());
                moon.getPhase();
                // The phase index selects one of eight fixed English names, from new moon round to
                // waning crescent.
                int phaseidx = moon.getPhaseIndex();
                String[] moon_phase_name = new String[8];
                moon_phase_name[0] = "New Moon";
                moon_phase_name[1] = "Waxing crescent";
                moon_phase_name[2] = "First quarter";
                moon_phase_name[3] = "Waxing gibbous";
                moon_phase_name[4] = "Full Moon";
                moon_phase_name[5] = "Waning gibbous";
                moon_phase_name[6] = "Third quarter";
                moon_phase_name[7] = "Waning crescent";
                result = moon_phase_name[phaseidx];
            } break;
            case PEDOMETER_UNIT: {result=DigitalWatchFaceUtil.stepunit;} break;
            case STEPGOAL: {
                String unitname=DigitalWatchFaceUtil.stepunit;
                // The inner format builds the goal with its unit, as "10000 steps" or "7.5 km".
                // The outer format places that string in text, which must be non-null and contain
                // %s.
                result=String.format(text,String.format(DigitalWatchFaceUtil.stepunit.equalsIgnoreCase("steps")?"%05.0f %s":"%02.1f %s",DigitalWatchFaceUtil.stepsPerDay*getStepsCoeff(),unitname));
            } break;
            case STEPUNIT: {result=DigitalWatchFaceUtil.stepunit;} break;
            case STEPDETECTOR:{
                // Uses the step-detector count with the same padding and distance conversion as
                // PEDOMETER. No unit is added, and text is ignored.
                result=String.format(DigitalWatchFaceUtil.stepunit.equalsIgnoreCase("steps")?"%05.0f":"%02.1f",DigitalWatchFaceUtil.currentStepDetected*getStepsCoeff());
            } break;
            // Back-timer parts read the same config timer fields as the TIMER parts.
            case BACKTIMER_HOURS: {result=String.format(formatText, config.timer_hours);}break;
            case BACKTIMER_MINS: {result=String.format(formatText,config.timer_mins);}break;
            case BACKTIMER_SECS: {result=String.format(formatText,config.timer_secs);}break;
        }
        return result;
    }

    /**
     * Hours 0 to 11 are AM, 12 to 23 are PM.
     */
    private String getAmPmString(int hour) {
        return (hour < 12) ? mAmString :mPmString;
    }

    public Paint.Align stringToAlign()
    {
        // Matches without regard to case; anything unrecognised aligns LEFT.
        return (align.equalsIgnoreCase("LEFT")?Paint.Align.LEFT:(align.equalsIgnoreCase("RIGHT")?Paint.Align.RIGHT:(align.equalsIgnoreCase("CENTER")?Paint.Align.CENTER:
                Paint.Align.LEFT)));
    }


    /**
     * Name of the type for log lines. Types without a case, such as WEATHER_TEMP_UNIT,
     * COMPASS_DIRECTION and the BACKTIMER and SECOND_ zone types, give an empty string.
     */
    public String typeToString() {
        String s="";
        switch (type) {
            case HOUR_HAND: s="HOUR_HAND";break;
            case HOURS24: s="HOURS24";break;
            case MIN_HAND: s="MIN_HAND";break;
            case SEC_HAND: s="SEC_HAND";break;
            case COMPASS: s="COMPASS";break;
            case BATTERY: s="BATTERY";break;
            case STEPGOALPERCENTS: s="STEPGOALPERCENTS";break;
            case PEDOMETER: s="PEDOMETER";break;
            case PHONEBATTERY: s="PHONEBATTERY";break;
            case MOONDAY: s="MOONDAY";break;
            case DAYLIGHTTIME: s="DAYLIGHTTIME";break;
            case BACKGROUND: s="BACKGROUND";break;
            case AMPM: s="AMPM";break;
            case HOUR_MAJOR: s="HOUR_MAJOR";break;
            case HOUR_MINOR: s="HOUR_MINOR";break;
            case MINUTE_MAJOR: s="MINUTE_MAJOR";break;
            case MINUTE_MINOR: s="MINUTE_MINOR";break;
            case SEC_MAJOR: s="SEC_MAJOR";break;
            case SEC_MINOR: s="SEC_MINOR";break;
            case HOURS: s="HOURS";break;
            case MINUTES: s="MINUTES";break;
            case SECONDS: s="SECONDS";break;
            case DAY: s="DAY";break;
            case DAY_MINOR: s="DAY_MINOR";break;
            case DAY_MAJOR: s="DAY_MAJOR";break;
            case MONTH: s="MONTH";break;
            case MONTH_MINOR: s="MONTH_MINOR";break;
            case MONTH_MAJOR: s="MONTH_MAJOR";break;
            case YEAR: s="YEAR";break;
            case YEAR_MINOR: s="YEAR_MINOR";break;
            case YEAR_MAJOR: s="YEAR_MAJOR";break;
            case WEEKDAY: s="WEEKDAY";break;
            case HEARTRATE: s="HEARTRATE";break;
            case WEATHER_ICON: s="WEATHER_ICON";break;
            case WEATHER_TEMP: s="WEATHER_TEMP";break;
            case WEATHER_TEMP_MIN: s="WEATHER_TEMP_MIN";break;
            case WEATHER_TEMP_MAX: s="WEATHER_TEMP_MAX";break;
            case WEATHER_LOCATIONNAME: s="WEATHER_LOCATIONNAME";break;
            case WEATHER_PRESSURE: s="WEATHER_PRESSURE";break;
            case WEATHER_PRESSURE_UNIT: s="WEATHER_PRESSURE_UNIT";break;
            case WEATHER_HUMIDITY: s="WEATHER_HUMIDITY";break;
            case WEATHER_WINDSPEED: s="WEATHER_WINDSPEED";break;
            case WEATHER_WINDDIRECTION: s="WEATHER_WINDDIRECTION";break;
            case WEATHER_SUNSET: s="WEATHER_SUNSET";break;
            case WEATHER_SUNRISE: s="WEATHER_SUNRISE";break;
            case DATE: s="DATE";break;
            case TEXT: s="TEXT";break;
            case MISSEDCALLS: s="MISSEDCALLS";break;
            case UNREADSMS: s="UNREADSMS";break;
            case UNREADGMAIL: s="UNREADGMAIL";break;
            case TODAYEVENTS: s="TODAYEVENTS";break;
            case MAP: s="MAP";break;
            case ALARM: s="ALARM";break;
            case KEEP: s="KEEP";break;
            case TIMER: s="TIMER";break;
            case TIMER_HOURS: s="TIMER_HOURS";break;
            case TIMER_MINS: s="TIMER_MINS";break;
            case TIMER_SECS: s="TIMER_SECS";break;
            case TIMER_MSECS: s="TIMER_MSECS";break;
            case TIMER_CLEAR: s="TIMER_CLEAR";break;
            case TIMER_STARTSTOP: s="TIMER_STARTSTOP";break;
            case TIMER_LAP_HOURS: s="TIMER_LAP_HOURS";break;
            case TIMER_LAP_MINS: s="TIMER_LAP_MINS";break;
            case TIMER_LAP_SECS: s="TIMER_LAP_SECS";break;
            case TIMER_LAP_MSECS: s="TIMER_LAP_MSECS";break;
            case ALARM_HOURS: s="ALARM_HOURS";break;
            case ALARM_MINS: s="ALARM_MINS";break;
            case ALARM_SECS: s="ALARM_SECS";break;
            case MOONPHASE: s="MOONPHASE";break;
            case UNKNOWNTYPE: s="UNKNOWNTYPE";break;
            case PEDOMETER_UNIT: s="PEDOMETER_UNIT";break;
            case STEPGOAL: s="STEPGOAL";break;
            case STEPUNIT: s="STEPUNIT";break;
            case STEPDETECTOR: s="STEPDETECTOR";break;
        }
        return s;
    }

    /**
     * Chooses the drawing branch in drawOnCanvas. setDescr_type maps the config string to it, with
     * TEXT for unknown strings.
     */
    public enum DESCR_TYPE {
        IMAGE,
        TEXT,
        HAND,
        ARC,
        LINE,
        TABLE
    }

    /**
     * Chooses where the item's value comes from. The same constant drives getCurrentText,
     * getBitmapIndex, getRotationAngle and getArcAngle, and each of them handles its own subset.
     */
    public enum ITEM_TYPE {
        UNKNOWNTYPE,
        BACKGROUND,
        AMPM,
        HOUR_MAJOR,
        HOUR_MINOR,
        MINUTE_MAJOR,
        MINUTE_MINOR,
        SEC_MAJOR,
        SEC_MINOR,
        HOURS,
        HOURS24,
        MINUTES,
        SECONDS,

        SECOND_HOUR_MAJOR,
        SECOND_HOUR_MINOR,
        SECOND_MINUTE_MAJOR,
        SECOND_MINUTE_MINOR,
        SECOND_HOURS,
        SECOND_MINUTES,

        DAY,
        DAY_MINOR,
        DAY_MAJOR,
        MONTH,
        MONTH_MINOR,
        MONTH_MAJOR,
        YEAR,
        YEAR_MINOR,
        YEAR_MAJOR,
        WEEKDAY,
        BATTERY,
        PEDOMETER,
        PEDOMETER_UNIT,
        STEPGOALPERCENTS,
        STEPGOAL,
        STEPUNIT,
        STEPDETECTOR,
        HEARTRATE,
        PHONEBATTERY,
        COMPASS,
        COMPASS_DIRECTION,
        WEATHER_LOCATIONNAME,
        WEATHER_ICON,
        WEATHER_TEMP,
        WEATHER_TEMP_MIN,
        WEATHER_TEMP_MAX,
        WEATHER_TEMP_UNIT,
        WEATHER_PRESSURE,
        WEATHER_PRESSURE_UNIT,
        WEATHER_HUMIDITY,
        WEATHER_WINDSPEED,
        WEATHER_WINDDIRECTION,
        WEATHER_SUNSET,
        WEATHER_SUNRISE,
        DATE,
        HOUR_HAND,
        MIN_HAND,
        SEC_HAND,
        TEXT,
        MISSEDCALLS,
        UNREADSMS,
        UNREADGMAIL,
        TODAYEVENTS,
        MAP,
        TIMER,
        TIMER_HOURS,
        TIMER_MINS,
        TIMER_SECS,
        TIMER_MSECS,
        TIMER_LAP_HOURS,
        TIMER_LAP_MINS,
        TIMER_LAP_SECS,
        TIMER_LAP_MSECS,
        TIMER_STARTSTOP,
        TIMER_CLEAR,
        BACKTIMER_HOURS,
        BACKTIMER_MINS,
        BACKTIMER_SECS,
        BACKTIMER_STARTSTOP,
        BACKTIMER_CLEAR,
        DAYLIGHTTIME,
        KEEP,
        ALARM,
        ALARM_HOURS,
        ALARM_MINS,
        ALARM_SECS,
        MOONPHASE,
        MOONDAY
    }


    ITEM_TYPE stringToType(String strType)
    {
        // Matching ignores case. COMPASS_DIRECTION and the BACKTIMER constants have no string
        // here, so the constructor never produces them.
        ITEM_TYPE result=ITEM_TYPE.UNKNOWNTYPE;
        if (strType.equalsIgnoreCase("BACKGROUND")) result=ITEM_TYPE.BACKGROUND;
        else if (strType.equalsIgnoreCase("AMPM")) result=ITEM_TYPE.AMPM;
        else if (strType.equalsIgnoreCase("HOUR_MAJOR")) result=ITEM_TYPE.HOUR_MAJOR;
        else if (strType.equalsIgnoreCase("HOUR_MINOR")) result=ITEM_TYPE.HOUR_MINOR;
        else if (strType.equalsIgnoreCase("MINUTE_MAJOR")) result=ITEM_TYPE.MINUTE_MAJOR;
        else if (strType.equalsIgnoreCase("MINUTE_MINOR")) result=ITEM_TYPE.MINUTE_MINOR;
        else if (strType.equalsIgnoreCase("SEC_MAJOR")) result=ITEM_TYPE.SEC_MAJOR;
        else if (strType.equalsIgnoreCase("SEC_MINOR")) result=ITEM_TYPE.SEC_MINOR;
        else if (strType.equalsIgnoreCase("HOURS")) result=ITEM_TYPE.HOURS;
        else if (strType.equalsIgnoreCase("HOURS24")) result=ITEM_TYPE.HOURS24;
        else if (strType.equalsIgnoreCase("MINUTES")) result=ITEM_TYPE.MINUTES;
        else if (strType.equalsIgnoreCase("SECONDS")) result=ITEM_TYPE.SECONDS;

        else if (strType.equalsIgnoreCase("SECOND_HOUR_MAJOR")) result=ITEM_TYPE.SECOND_HOUR_MAJOR;
        else if (strType.equalsIgnoreCase("SECOND_HOUR_MINOR")) result=ITEM_TYPE.SECOND_HOUR_MINOR;
        else if (strType.equalsIgnoreCase("SECOND_MINUTE_MAJOR")) result=ITEM_TYPE.SECOND_MINUTE_MAJOR;
        else if (strType.equalsIgnoreCase("SECOND_MINUTE_MINOR")) result=ITEM_TYPE.SECOND_MINUTE_MINOR;
        else if (strType.equalsIgnoreCase("SECOND_HOURS")) result=ITEM_TYPE.SECOND_HOURS;
        else if (strType.equalsIgnoreCase("SECOND_MINUTES")) result=ITEM_TYPE.SECOND_MINUTES;

        else if (strType.equalsIgnoreCase("DAY_MAJOR")) result=ITEM_TYPE.DAY_MAJOR;
        else if (strType.equalsIgnoreCase("DAY_MINOR")) result=ITEM_TYPE.DAY_MINOR;
        else if (strType.equalsIgnoreCase("DAY")) result=ITEM_TYPE.DAY;
        else if (strType.equalsIgnoreCase("MONTH")) result=ITEM_TYPE.MONTH;
        else if (strType.equalsIgnoreCase("MONTH_MAJOR")) result=ITEM_TYPE.MONTH_MAJOR;
        else if (strType.equalsIgnoreCase("MONTH_MINOR")) result=ITEM_TYPE.MONTH_MINOR;
        else if (strType.equalsIgnoreCase("DATE")) result=ITEM_TYPE.DATE;
        else if (strType.equalsIgnoreCase("YEAR")) result=ITEM_TYPE.YEAR;
        else if (strType.equalsIgnoreCase("YEAR_MAJOR")) result=ITEM_TYPE.YEAR_MAJOR;
        else if (strType.equalsIgnoreCase("YEAR_MINOR")) result=ITEM_TYPE.YEAR_MINOR;
        else if (strType.equalsIgnoreCase("WEEKDAY")) result=ITEM_TYPE.WEEKDAY;
        else if (strType.equalsIgnoreCase("HOUR_HAND")) result=ITEM_TYPE.HOUR_HAND;
        else if (strType.equalsIgnoreCase("MIN_HAND")) result=ITEM_TYPE.MIN_HAND;
        else if (strType.equalsIgnoreCase("SEC_HAND")) result=ITEM_TYPE.SEC_HAND;

        else if (strType.equalsIgnoreCase("BATTERY")) result=ITEM_TYPE.BATTERY; 
        else if (strType.equalsIgnoreCase("PHONEBATTERY")) result=ITEM_TYPE.PHONEBATTERY; 
        else if (strType.equalsIgnoreCase("PEDOMETER")) result=ITEM_TYPE.PEDOMETER; 
        else if (strType.equalsIgnoreCase("PEDOMETER_UNIT")) result=ITEM_TYPE.PEDOMETER_UNIT;
        else if (strType.equalsIgnoreCase("STEPGOALPERCENTS")) result=ITEM_TYPE.STEPGOALPERCENTS;
        else if (strType.equalsIgnoreCase("STEPGOAL")) result=ITEM_TYPE.STEPGOAL;
        else if (strType.equalsIgnoreCase("STEPUNIT")) result=ITEM_TYPE.STEPUNIT;
        else if (strType.equalsIgnoreCase("STEPDETECTOR")) result=ITEM_TYPE.STEPDETECTOR;
        else if (strType.equalsIgnoreCase("HEARTRATE")) result=ITEM_TYPE.HEARTRATE;
        else if (strType.equalsIgnoreCase("COMPASS")) result=ITEM_TYPE.COMPASS;
        else if (strType.equalsIgnoreCase("WEATHER_ICON")) result=ITEM_TYPE.WEATHER_ICON;
        else if (strType.equalsIgnoreCase("WEATHER_LOCATIONNAME")) result=ITEM_TYPE.WEATHER_LOCATIONNAME;
        else if (strType.equalsIgnoreCase("WEATHER_TEMP")) result=ITEM_TYPE.WEATHER_TEMP; 
        else if (strType.equalsIgnoreCase("WEATHER_TEMP_MIN")) result=ITEM_TYPE.WEATHER_TEMP_MIN; 
        else if (strType.equalsIgnoreCase("WEATHER_TEMP_MAX")) result=ITEM_TYPE.WEATHER_TEMP_MAX; 
        else if (strType.equalsIgnoreCase("WEATHER_TEMP_UNIT")) result=ITEM_TYPE.WEATHER_TEMP_UNIT;
        else if (strType.equalsIgnoreCase("WEATHER_PRESSURE")) result=ITEM_TYPE.WEATHER_PRESSURE;
        else if (strType.equalsIgnoreCase("WEATHER_PRESSURE_UNIT")) result=ITEM_TYPE.WEATHER_PRESSURE_UNIT;
        else if (strType.equalsIgnoreCase("WEATHER_HUMIDITY")) result=ITEM_TYPE.WEATHER_HUMIDITY;
        else if (strType.equalsIgnoreCase("WEATHER_WINDSPEED")) result=ITEM_TYPE.WEATHER_WINDSPEED;
        else if (strType.equalsIgnoreCase("WEATHER_WINDDIRECTION")) result=ITEM_TYPE.WEATHER_WINDDIRECTION;
        else if (strType.equalsIgnoreCase("TEXT")) result=ITEM_TYPE.TEXT;
        else if (strType.equalsIgnoreCase("MISSEDCALLS")) result=ITEM_TYPE.MISSEDCALLS;
        else if (strType.equalsIgnoreCase("UNREADSMS")) result=ITEM_TYPE.UNREADSMS;
        else if (strType.equalsIgnoreCase("TODAYEVENTS")) result=ITEM_TYPE.TODAYEVENTS;
        else if (strType.equalsIgnoreCase("UNREADGMAIL")) result=ITEM_TYPE.UNREADGMAIL;
        else if (strType.equalsIgnoreCase("MAP")) result=ITEM_TYPE.MAP;
        else if (strType.equalsIgnoreCase("TIMER")) result=ITEM_TYPE.TIMER;
        else if (strType.equalsIgnoreCase("TIMER_HOURS")) result=ITEM_TYPE.TIMER_HOURS;
        else if (strType.equalsIgnoreCase("TIMER_MINS")) result=ITEM_TYPE.TIMER_MINS;
        else if (strType.equalsIgnoreCase("TIMER_SECS")) result=ITEM_TYPE.TIMER_SECS;
        else if (strType.equalsIgnoreCase("TIMER_MSECS")) result=ITEM_TYPE.TIMER_MSECS;
        else if (strType.equalsIgnoreCase("TIMER_STARTSTOP")) result=ITEM_TYPE.TIMER_STARTSTOP;
        else if (strType.equalsIgnoreCase("TIMER_CLEAR")) result=ITEM_TYPE.TIMER_CLEAR;
        else if (strType.equalsIgnoreCase("TIMER_LAP_HOURS")) result=ITEM_TYPE.TIMER_LAP_HOURS;
        else if (strType.equalsIgnoreCase("TIMER_LAP_MINS")) result=ITEM_TYPE.TIMER_LAP_MINS;
        else if (strType.equalsIgnoreCase("TIMER_LAP_SECS")) result=ITEM_TYPE.TIMER_LAP_SECS;
        else if (strType.equalsIgnoreCase("TIMER_LAP_MSECS")) result=ITEM_TYPE.TIMER_LAP_MSECS;
        else if (strType.equalsIgnoreCase("KEEP")) result=ITEM_TYPE.KEEP;
        else if (strType.equalsIgnoreCase("ALARM")) result=ITEM_TYPE.ALARM;
        else if (strType.equalsIgnoreCase("ALARM_HOURS")) result=ITEM_TYPE.ALARM_HOURS;
        else if (strType.equalsIgnoreCase("ALARM_MINS")) result=ITEM_TYPE.ALARM_MINS;
        else if (strType.equalsIgnoreCase("ALARM_SECS")) result=ITEM_TYPE.ALARM_SECS;
        else if (strType.equalsIgnoreCase("DAYLIGHTTIME")) result=ITEM_TYPE.DAYLIGHTTIME;
        else if (strType.equalsIgnoreCase("MOONPHASE")) result=ITEM_TYPE.MOONPHASE;
        else if (strType.equalsIgnoreCase("MOONDAY")) result=ITEM_TYPE.MOONDAY;

        // UNKNOWNTYPE is returned for any string not listed, including an empty one.
        return result;
    }

    /**
     * Converts one step to a distance in the chosen unit from the step length. Unit pairs not
     * listed keep 1.0, a plain step count. With 75 cm in km, each step is 0.00075.
     */
    float getStepsCoeff()
    {
        // Miles per step from inches divide by 1760·36 = 63360. From centimetres they divide by
        // 160934. Kilometres from inches divide by 39370.1.
        float result=1.0f;
        if (DigitalWatchFaceUtil.stepunit.equalsIgnoreCase("km") && DigitalWatchFaceUtil.steplenunit.equalsIgnoreCase("cm"))
            result=1/100000.0f*DigitalWatchFaceUtil.steplen;
        else if (DigitalWatchFaceUtil.stepunit.equalsIgnoreCase("ml") && DigitalWatchFaceUtil.steplenunit.equalsIgnoreCase("inches"))
            result=DigitalWatchFaceUtil.steplen/(1760.0f*36f);
        else if (DigitalWatchFaceUtil.stepunit.equalsIgnoreCase("ml") && DigitalWatchFaceUtil.steplenunit.equalsIgnoreCase("cm"))
            result=DigitalWatchFaceUtil.steplen/160934.0f;
        else if (DigitalWatchFaceUtil.stepunit.equalsIgnoreCase("km") && DigitalWatchFaceUtil.steplenunit.equalsIgnoreCase("inches"))
            result=DigitalWatchFaceUtil.steplen/39370.1f;
        return result;
    }

    /**
     * Same rules as the canvas overload, but compared with config.canvasSideWidth instead of a
     * live canvas.
     */
    boolean isSideWidthValid()
    {
        if (sidewidth.equalsIgnoreCase("0")) return true;
        if (sidewidth.startsWith("!")) {
            String swidth=sidewidth.substring(1);
            String[] operators=swidth.trim().split(",");
            for (int i=0;i<operators.length;i++)
            {
                if (Integer.parseInt(operators[i])==config.canvasSideWidth) return false;
            }
            return true;
        }
        String[] operators=sidewidth.trim().split(",");
        for (int i=0;i<operators.length;i++)
        {
            if (Integer.parseInt(operators[i])==config.canvasSideWidth) return true;
        }
        return false;
    }

    float getScaleCoeff()
    {
        // Items tied to specific widths draw at scale 1.0, in pixel coordinates for those widths.
        // Unrestricted and negated items take config.scaleCoeff.
        if (sidewidth.equalsIgnoreCase("0") || sidewidth.startsWith("!")) return config.scaleCoeff.floatValue();
        return 1.0f;
    }


    int secondtz_hours()
    {
        // The hour of the shifted zone, 0 to 23, from the wrapped minute of the day: 975 gives 16.
        return secondtz_minutes_of_day() / 60;
    }

    int secondtz_mins()
    {
        // Minute of the shifted zone: 975 gives 15.
        return secondtz_minutes_of_day() % 60;
    }

    /**
     * The local minutes of the day plus the second-zone offset, wrapped once into one day: at
     * 10:45 an offset of 330 gives 975, shown as 16:15; at 22:10 an offset of 180 gives 70, 01:10.
     */
    int secondtz_minutes_of_day()
    {
        // Resets the shared mTime to the current zone before reading it. This also refreshes it
        // for getCurrentText, which uses the same field.
        mTime.clear(Time.getCurrentTimezone());
        mTime.setToNow();
        int mins = mTime.hour * 60 + mTime.minute + config.secondtz_offset_mins;
        // A single correction brings the total back into 0..1439 only when the offset is under one
        // day in magnitude. An offset of -1500 at 00:10 still gives -50.
        if (mins>=24*60) mins-=24*60; else if (mins<0) mins+=24*60;
        return mins;
    }

}
