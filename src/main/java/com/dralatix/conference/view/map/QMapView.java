/*
 * Maps between view coordinates and image pixels through the ImageView's image matrix plus
 * padding, in both directions. Elements live in one Layer in image pixels. onDraw maps them to the
 * screen for outlines and the marker. onTap maps a touch back into image pixels and asks the layer
 * for nearby elements. reset clears the layer and the marker, so it must run before the regions of
 * a new image are loaded.
 */
package com.dralatix.conference.view.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows a map image fitted to the view, with elements placed on it in image pixels. A tap near
 * elements reports them to the selection listener; a tap elsewhere goes to the tap-missed
 * listener. A marker drawable can be dropped on any image point.
 */
public class QMapView extends ImageView {

    public interface onTapMissedListener {
        void onMissed();
    }

    /**
     * Touch radius around an element, in dp on screen.
     */
    private static final int TAP_RADIUS_DP = 24;

    private final Layer mRegionLayer = new Layer();
    private Layer.OnElementsSelectedListener mRegionsSelectedListener;
    private onTapMissedListener mTapMissedListener;
    private boolean mShowRegionBound = false;
    private final Paint mBoundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In screen pixels, e.g. 24 dp at density 2 gives 48 px. onDraw uses it directly as the
     * outline radius, while onTap converts it to image pixels.
     */
    private final float mTapRadius;

    private Drawable mMarker;
    private float mMarkerX, mMarkerY;

    public QMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER gives a scaling and centring image matrix, which both toView and onTap depend
        // on.
        setScaleType(ScaleType.FIT_CENTER);
        mTapRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAP_RADIUS_DP,
                context.getResources().getDisplayMetrics());
        mBoundPaint.setStyle(Paint.Style.STROKE);
        mBoundPaint.setStrokeWidth(2);
        mBoundPaint.setColor(Color.RED);
    }

    public void setTapMissedListener(onTapMissedListener listener) {
        mTapMissedListener = listener;
    }

    public void setOnRegionsSelectedListener(Layer.OnElementsSelectedListener listener) {
        mRegionsSelectedListener = listener;
    }

    /**
     * Draws an outline around every element when true.
     */
    public void showRegionBound(boolean show) {
        mShowRegionBound = show;
        invalidate();
    }

    /**
     * Drops all elements and the marker, ready for a new map image.
     */
    public void reset() {
        mRegionLayer.clear();
        mMarker = null;
        invalidate();
    }

    public void loadRegion(MapElementOptions options) {
        mRegionLayer.add(options);
        invalidate();
    }

    public MapElement search(String key) {
        return mRegionLayer.search(key);
    }

    public void clearMarkers() {
        mMarker = null;
        invalidate();
    }

    /**
     * Places the marker with its bottom centre on the image point (x, y).
     */
    public void dropMarker(float x, float y, Drawable marker) {
        mMarker = marker;
        mMarkerX = x;
        mMarkerY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without an image there is no matrix worth mapping through, so neither outlines nor the
        // marker are drawn.
        if (getDrawable() == null) {
            return;
        }
        float[] point = new float[2];
        if (mShowRegionBound) {
            for (MapElement element : mRegionLayer.getElements()) {
                toView(element.getOptions().getX(), element.getOptions().getY(), point);
                // The circle has the touch radius, so the outline shows the area in which a tap
                // selects the element.
                canvas.drawCircle(point[0], point[1], mTapRadius, mBoundPaint);
            }
        }
        if (mMarker != null) {
            toView(mMarkerX, mMarkerY, point);
            int w = mMarker.getIntrinsicWidth();
            int h = mMarker.getIntrinsicHeight();
            // The marker's bottom centre sits on the point. A 20 by 30 marker at view point (100,
            // 200) gets bounds (90, 170, 110, 200).
            int left = Math.round(point[0] - w / 2f);
            int top = Math.round(point[1] - h);
            mMarker.setBounds(left, top, left + w, top + h);
            mMarker.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking ACTION_DOWN is what makes the view receive the matching ACTION_UP;
                // returning false here would mean no tap is ever seen.
                return true;
            case MotionEvent.ACTION_UP:
                onTap(event.getX(), event.getY());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onTap(float viewX, float viewY) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        // The image matrix does not include padding, so padding is removed before inverting;
        // toView adds it back after mapping forward.
        float[] point = new float[] { viewX - getPaddingLeft(), viewY - getPaddingTop() };
        inverse.mapPoints(point);
        // The on-screen touch radius in image pixels.
        float radius = inverse.mapRadius(mTapRadius);

        // Elements come back sorted nearest first, so index 0 below is the nearest element.
        List<MapElement> clicked = mRegionLayer.getElementsNear(point[0], point[1], radius);
        // A tap counts as missed only when no element lies within the radius.
        if (clicked.isEmpty()) {
            if (mTapMissedListener != null) {
                mTapMissedListener.onMissed();
            }
        } else if (mRegionsSelectedListener != null) {
            mRegionsSelectedListener.onElementsSelected(clicked, clicked.get(0));
        }
    }

    /**
     * The forward mapping, used for drawing. It is the inverse of the mapping in onTap, so an
     * element drawn at a point is hit by a tap on that point.
     */
    private void toView(float imageX, float imageY, float[] out) {
        out[0] = imageX;
        out[1] = imageY;
        getImageMatrix().mapPoints(out);
        out[0] += getPaddingLeft();
        out[1] += getPaddingTop();
    }
}
