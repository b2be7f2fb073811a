package android.support.wearable.view;

// Stand-in (stubs/) for the Wear support library's CircledImageView: a view that draws a filled
// circle of the given colour and radius with a border of the given colour and width. Without a
// radius the circle fills the view.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float circleRadius;
    private float borderWidth;

    public CircledImageView(Context context) {
        this(context, null);
    }

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
        requestLayout();
    }

    public void setCircleBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setCircleBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = (int) Math.ceil(2 * (circleRadius + borderWidth));
        setMeasuredDimension(
                resolveSize(side + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(side + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ImageView draws its drawable here, before the circle and border, so they paint over
        // it; the Wear library's CircledImageView shows its image on top of the circle.
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = circleRadius > 0 ? circleRadius : Math.min(width, height) / 2f - borderWidth;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        if (borderWidth > 0) {
            canvas.drawCircle(cx, cy, radius + borderWidth / 2f, borderPaint);
        }
    }
}
