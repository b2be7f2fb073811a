/*
 * Renders one element of a watch-face row onto a Canvas, either as text drawn with a lazily built
 * TextPaint or as a bitmap fetched through the grandparent's ziploader. Position comes from the
 * grandparent's curx and cury, multiplied by config.scaleCoeff. Drawing text moves curx past the
 * text on the first draw and raises the parent Row's height to the tallest cell. Paint, typeface,
 * height, width and the current bitmap are cached on first use, so later changes to fields such as
 * color, font or fontsize take effect only once those caches are cleared.
 */
package com.galletro.android.wearable.glossydigitalclock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Cell {
	final private static String TAG = "Cell";
	public static enum CellType{ TYPE_TEXT, TYPE_IMAGE }
    public String name = "";
    public String text = "";
    public String width = "";
    public String truncate = "END"; //"END", "MIDDLE", "START", "MARQUEE"	
    /**
     * Text width in pixels measured on the first text draw; width then holds the same value as a
     * string.
     */
    public int iwidth = 0;	    				// =textPaint.measureText(s)
    public int height = 0;
    public String type = "TEXT"; 				// TEXT, IMAGE
    /**
     * Both draw methods derive a local type from the type string, which shadows this field.
     */
    CellType celltype = CellType.TYPE_TEXT;	
    public String font = null;
    public String filemask = null;
    public int fontsize = 0;
    public int fontbold = 0;
    public int fontitalic = 0;
    public int uppercase = 0;
    public String align = ""; 					// Left,Right, Center
    public String color = "white"; 				// #FFFFFFFF
    public int bgcolor = 0;
    public String bgfile = null;
    public Bitmap bg = null;
    /**
     * Cached bitmap, already scaled by scaleCoeff, reused until its source name or index changes.
     */
    Bitmap currentBitmap = null;
    int curBitmapIndex = 0;
    public Row parent = null;
    public int antialias = 0;
    TextPaint textPaint = null;
    Typeface textTypeface = null;
    /**
     * Must be set before a font is loaded from the archive, since the temporary font file path is
     * built from it.
     */
    File tempFolder = null; // for temporary files for font etc
	
    public Cell(){
		
	}
	

	/**
	 * Both branches require non-null text; for images text is either the image name or, with
	 * filemask set, a frame index. The image branch does not move curx.
	 */
	public void drawOnCanvas(Canvas c, float skewx, boolean bAntialias){
		if(c == null)
		    return; // nonthing to draw

		CellType celltype = stringToType(type);
	
		if( (celltype == CellType.TYPE_TEXT) && (text != null)) {
			if(textPaint == null) {
				createItemTextPaint();
			}
			drawOnCanvas(c, text, skewx, bAntialias);			
		} else if( (celltype == CellType.TYPE_IMAGE) && (text != null)) {
			// parent is the Row; its parent holds the drawing cursor, the config and the
			// ziploader.
			int x = parent.parent.curx;
			int y = parent.parent.cury;
			Bitmap curBmp =getBitMap(); 
			if(curBmp != null) {
					Paint mPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
					mPaint.setAntiAlias(bAntialias);
				    c.drawBitmap(curBmp, 
				    		x * parent.parent.config.scaleCoeff.floatValue(), 
				    		y * parent.parent.config.scaleCoeff.floatValue(), mPaint);
		   }
		}
	}

	public void drawOnCanvas(Canvas c, String text, float skewx, boolean bAntialias){
		int x = parent.parent.curx;
		int y = parent.parent.cury;

		CellType celltype = stringToType(type);

		if(celltype == CellType.TYPE_TEXT) {
			if(textPaint == null) {
				createItemTextPaint();
			}
			textPaint.setAntiAlias(bAntialias);
			// Line breaks are stripped because drawText renders a single line.
			String s = text.replace("\n", "");
			s = s.replace("\r", "");
			// Height is measured only once from the first string's bounds and kept for every later
			// draw.
			if(height == 0) {
				//this is the first time in this cell
				Rect bounds = new Rect();
				textPaint.getTextBounds(s, 0, s.length(), bounds); 
				height = bounds.height();
			}
			// With a row height of 30, a text height of 20 and cury 100, offset = (100 + 30) - (30
			// - 20)/2 = 125, so the baseline sits 5 units above the row bottom. Without a row
			// height, the baseline is cury plus the text height.
			int offset = height;
			if(parent.height != 0){
				offset = (parent.parent.cury + parent.height) - (parent.height - height)/2;
			}
			else{
				offset =  parent.parent.cury + height;
			}
			
			c.drawText(s, 
			    		x * parent.parent.config.scaleCoeff.floatValue(), 
			    		offset * parent.parent.config.scaleCoeff.floatValue(), 
			    		textPaint);
			//recalculate this space usage 
			if( "".equals(width))  {
				//first time in this cell
				float twidth = textPaint.measureText(text);
				parent.parent.curx += twidth;
				iwidth = (int)twidth;
				width = Integer.toString(iwidth);
			} else {
				if(width.endsWith("%")){
				}
			}
			// The row grows to fit its tallest cell.
			if(parent.height == 0){
				parent.height = height;
			}
			else{
				if(parent.height < height){
					parent.height = height;
				}
			}
		} else if( (celltype == CellType.TYPE_IMAGE) ) {
		}
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for strings it does not recognise. The text
	 * size is scaled, so a fontsize of 20 with a scaleCoeff of 1.5 gives 30.
	 */
	void createItemTextPaint() {
		textPaint = new TextPaint();
		textPaint.setColor(Color.parseColor(color));
		if(textTypeface == null){
			createItemTypeFace();
		}
		textPaint.setTypeface(textTypeface);
		if(antialias == 0) {
			textPaint. setAntiAlias(false);
		} else {
			textPaint. setAntiAlias(true);
		}
		textPaint.setTextSize(fontsize * parent.parent.config.scaleCoeff);
		textPaint.setTextAlign(stringToAlign());
	}
	
	/**
	 * Bold and italic flags are OR-ed, so setting both gives BOLD_ITALIC. A font name is first
	 * looked up in the archive and otherwise passed to Typeface.create as a family name.
	 */
	void createItemTypeFace() {
		int typefacestyle = 0;
		if(fontbold != 0)
			typefacestyle |= Typeface.BOLD;
		if(fontitalic != 0 )
			typefacestyle |= Typeface.ITALIC;
		if(font == null){
			this.textTypeface = Typeface.create(Typeface.SANS_SERIF, typefacestyle);
		}
		else{
			if(parent.parent.ziploader.isFileExist(font)){
				byte [] bFont = parent.parent.ziploader.getFile(font);
				this.textTypeface = getFontFromByteBuffer(bFont);
				this.textTypeface = Typeface.create(this.textTypeface, typefacestyle);
			}
			else{
				Log.d(TAG, "File " + font + " not found");
				this.textTypeface = Typeface.create(font, typefacestyle);
			}
		}
	}
	
	/**
	 * The temporary file is named after the current millisecond and deleted once the Typeface is
	 * built. On IOException the method falls back to plain sans-serif.
	 */
	private Typeface getFontFromByteBuffer(byte[] bFont) {
		// We cannot create a ttf font from a byte buffer, so create a raw file
        String extractedf = tempFolder + "/" + System.currentTimeMillis() + ".raw";
        // write it to a file
        Typeface ret = null;
        try {
			BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(extractedf));
	        dest.write(bFont, 0, bFont.length);
	        dest.close();
	        ret = Typeface.createFromFile(extractedf);
	        new File(extractedf).delete();
		} catch (IOException e) {
			Log.e(TAG, "Error creating font!");
			ret = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		}
        return ret;
	}
	
	/**
	 * Matching ignores case; empty or unknown values give LEFT.
	 */
	public Paint.Align stringToAlign(){
		Paint.Align ret = Paint.Align.LEFT;
		
		// align LEFT, RIGHT, CENTER
		if(align.equalsIgnoreCase("LEFT")) {
			ret = Paint.Align.LEFT;
		} else if(align.equalsIgnoreCase("RIGHT")) {
			ret = Paint.Align.RIGHT;
		} else if(align.equalsIgnoreCase("CENTER")) {
			ret = Paint.Align.CENTER;
		}
		
		return ret;
	}
	
	/**
	 * Matching ignores case; unknown values give END.
	 */
	private TextUtils.TruncateAt getTruncate(String s) {
		TextUtils.TruncateAt ret = TextUtils.TruncateAt.END;
		if(s.equalsIgnoreCase("MIDDLE")) {
			ret = TextUtils.TruncateAt.MIDDLE; 
		} else if(s.equalsIgnoreCase("END")) {
			ret = TextUtils.TruncateAt.END; 
		} else if(s.equalsIgnoreCase("START")) {
			ret = TextUtils.TruncateAt.START; 
		} else if(s.equalsIgnoreCase("MARQUEE")) {
			ret = TextUtils.TruncateAt.MARQUEE;
		}
		return ret;
	}		
	
	/**
	 * Matching ignores case; unknown values give TEXT.
	 */
	CellType stringToType(String s){
		CellType ret = CellType.TYPE_TEXT;
		
		//type TEXT, IMAGE
		if(s.equalsIgnoreCase("TEXT")) {
			ret = CellType.TYPE_TEXT;
		} else if(s.equalsIgnoreCase("IMAGE")) {
			ret = CellType.TYPE_IMAGE;
		}
		return ret;
	}

	/**
	 * With filemask set, text must parse as an integer, or parseInt throws NumberFormatException;
	 * a negative index returns null. Without filemask, text names an image that is loaded once and
	 * then reused even if text changes.
	 */
	public Bitmap getBitMap(){
		Bitmap ret = null;
		if(filemask != null){
			int idx = Integer.parseInt(text);
			if(idx >= 0){
				ret = getBitMap(idx);
			}
		}
		else{
			if((text != null) && (currentBitmap == null)) {
				currentBitmap = parent.parent.ziploader.getImage(text);
				if((currentBitmap != null) && 
				   (parent.parent.config.scaleCoeff.floatValue() != 1)) {
					 currentBitmap = Bitmap.createScaledBitmap(currentBitmap, 
								(int) (currentBitmap.getWidth() * parent.parent.config.scaleCoeff),
								(int) (currentBitmap.getHeight() * parent.parent.config.scaleCoeff), true);
				}
			}
			ret = currentBitmap;
		}
		return ret;
	}
	
	/**
	 * The image is reloaded only when nothing is cached or the index differs. A 100x40 frame at a
	 * scaleCoeff of 1.5 is scaled to 150x60.
	 */
	Bitmap getBitMap(int idx) {
		if((currentBitmap == null) || (idx != curBitmapIndex)) {
			curBitmapIndex = idx;
			currentBitmap = parent.parent.ziploader.getImage(filemask, curBitmapIndex);
						
			if((currentBitmap != null) && 
			   (parent.parent.config.scaleCoeff.floatValue() != 1)) {
				currentBitmap = Bitmap.createScaledBitmap(currentBitmap, 
							(int) (currentBitmap.getWidth() * parent.parent.config.scaleCoeff),
							(int) (currentBitmap.getHeight() * parent.parent.config.scaleCoeff), true);
				curBitmapIndex = idx;
			} 
		}		
		return currentBitmap;
	}
}
