package com.galletro.android.wearable.glossydigitalclock;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a text into a box: prepare breaks it into lines that fit the width, at spaces where it
 * can, and keeps as many lines as fit the height; draw puts them from the box's top down.
 */
public class TextRect {
    private final TextPaint paint;
    private final List<String> lines = new ArrayList<>();
    private int lineHeight;
    private int ascent;
    private int boxWidth;

    public TextRect(TextPaint paint) {
        this.paint = paint;
    }

    /**
     * Returns the height that the kept lines take.
     */
    public int prepare(String text, int maxWidth, int maxHeight) {
        lines.clear();
        boxWidth = maxWidth;
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        ascent = metrics.ascent;
        lineHeight = metrics.descent - ascent;
        for (String paragraph : text.split("\n")) {
            String rest = paragraph.trim();
            do {
                if ((lines.size() + 1) * lineHeight > maxHeight) {
                    return lines.size() * lineHeight;
                }
                int end = Math.min(rest.length(), Math.max(1, paint.breakText(rest, true, maxWidth, null)));
                if (end < rest.length()) {
                    int space = rest.lastIndexOf(' ', end);
                    if (space > 0) {
                        end = space;
                    }
                }
                lines.add(rest.substring(0, end).trim());
                rest = rest.substring(end).trim();
            } while (rest.length() > 0);
        }
        return lines.size() * lineHeight;
    }

    public void draw(Canvas canvas, int left, int top) {
        float x = left;
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            x += boxWidth / 2f;
        } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
            x += boxWidth;
        }
        int baseline = top - ascent;
        for (String line : lines) {
            canvas.drawText(line, x, baseline, paint);
            baseline += lineHeight;
        }
    }
}
