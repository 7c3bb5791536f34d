/*
 * Draws whiteboard annotations in a View. A list of Stroke records is painted in order on every
 * onDraw. Each record has a type, shape, fill mode, ARGB colour and coordinates. After the list
 * come an in-progress path and a pending dot or cursor, both held in the pending fields. Before
 * drawing, onDraw checks whether the newest stroke is an ellipse-type stroke with shape 0 and, if
 * so, empties the board. The view takes focus, swallows the back key and consumes every touch.
 */
package com.lannotia.remotecontrol.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lanrilor.rm.agent.R;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class WhiteBoardOverlayView extends View {

    public WhiteBoardOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focus lets the view receive the key events that onKeyDown and onKeyUp use to consume the
        // back key.
        setFocusable(true);

        // The default paint is opaque white with a 3 px stroke. drawStrokes overwrites colour and
        // width before each stroke it draws.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setARGB(255, 255, 255, 255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        path = new Path();
    }


    // whiteboard support
    private final Paint paint;
    private final Path path;
    /**
     * Scratch rectangle shared by all strokes. Each loop iteration refills it from the stroke's
     * bounds before any shape uses it.
     */
    private RectF bounds = new RectF();

    /**
     * One drawn element. color holds alpha, red, green and blue in that order, as passed to
     * setARGB. bounds holds four floats whose meaning depends on type and shape: a box (left, top,
     * right, bottom), a line's two end points, or a centre followed by height and width for
     * rotated ellipses.
     */
    private static class Stroke {
        byte strokeType;
        byte shape;
        byte strokeWidth;
        byte fillMode;
        int[] color;
        float[] bounds;
        int radius;
        Path path;
        float rotation;

    }

    /**
     * Drawn in list order, so later strokes paint over earlier ones.
     */
    List<Stroke> strokes = new ArrayList<>();


    /**
     * State of the stroke still being drawn: position and colour of the pending dot or cursor,
     * plus the colour and width used for the in-progress path field.
     */
    private float pendingX, pendingY;
    private byte pendingType;
    private int pendingAlpha;
    private int pendingRed;
    private int pendingGreen;
    private int pendingBlue;
    private byte pendingWidth;
    private byte pendingVisible;


    /**
     * Paints every stroke, then the in-progress path, then the pending marker, onto c with p. p is
     * shared and its style is only set per stroke. So a fill mode other than 1 to 3 keeps whatever
     * style the previous stroke left.
     */
    public void drawStrokes(Canvas c, Paint p) {

        // stroke types: 47 ellipses, 48 points/lines/rectangles, 49 freehand paths, 50 cursor pointer;
        // a stroke with shape 0 only clears the shadow layer
        for (int i = 0; i < strokes.size(); i++) {
            p.setARGB(strokes.get(i).color[0], strokes.get(i).color[1], strokes.get(i).color[2], strokes.get(i).color[3]);
            p.setStrokeWidth(strokes.get(i).strokeWidth);
            bounds.left = strokes.get(i).bounds[0];
            bounds.top = strokes.get(i).bounds[1];
            bounds.right = strokes.get(i).bounds[2];
            bounds.bottom = strokes.get(i).bounds[3];

            if (strokes.get(i).strokeType == 47) {
                if (strokes.get(i).fillMode == 1) {
                    p.setStyle(Paint.Style.STROKE);
                } else if (strokes.get(i).fillMode == 2) {
                    p.setStyle(Paint.Style.FILL);
                } else if (strokes.get(i).fillMode == 3) {
                    p.setStyle(Paint.Style.FILL_AND_STROKE);
                }

                if (strokes.get(i).shape == 1) {

                    c.drawOval(bounds, p);
                } else if (strokes.get(i).shape == 2) {
                    // Circle centred on the first two bounds values with the stroke's radius;
                    // bounds[2] and bounds[3] are not used.
                    c.drawCircle(strokes.get(i).bounds[0], strokes.get(i).bounds[1], strokes.get(i).radius, p);
                } else if (strokes.get(i).shape == 3) {
                    // Rotated ellipse: the centre is bounds[0], bounds[1], the width is bounds[3],
                    // the height is bounds[2], and rotation is in radians. Take centre (100, 100),
                    // height 40, width 60 and rotation π/2. The canvas turns 90 degrees about the
                    // centre, and the oval box spans 70..130 by 80..120. save and restore keep the
                    // rotation from reaching later strokes.
                    c.save();
                    c.rotate((float) (strokes.get(i).rotation * 180.f / Math.PI), strokes.get(i).bounds[0], strokes.get(i).bounds[1]);
                    bounds.left = strokes.get(i).bounds[0] - strokes.get(i).bounds[3] / 2.f;
                    bounds.right = strokes.get(i).bounds[0] + (strokes.get(i).bounds[3] / 2.f);
                    bounds.top = strokes.get(i).bounds[1] - (strokes.get(i).bounds[2] / 2.f);
                    bounds.bottom = strokes.get(i).bounds[1] + strokes.get(i).bounds[2] / 2.f;
                    c.drawOval(bounds, p);
                    c.restore();
                } else if (strokes.get(i).shape == 0) {
                    // Shape 0 draws nothing. It clears the shadow on the view's own paint, which
                    // is the same object as p when called from onDraw.
                    paint.clearShadowLayer();
                }
            } else if (strokes.get(i).strokeType == 48) {
                if (strokes.get(i).fillMode == 1) {
                    p.setStyle(Paint.Style.STROKE);
                } else if (strokes.get(i).fillMode == 2) {
                    p.setStyle(Paint.Style.FILL);
                } else if (strokes.get(i).fillMode == 3) {
                    p.setStyle(Paint.Style.FILL_AND_STROKE);
                }

                if (strokes.get(i).shape == 1) {
                    c.drawPoint(strokes.get(i).bounds[0], strokes.get(i).bounds[1], p);
                } else if (strokes.get(i).shape == 2) {
                    // Line from (bounds[0], bounds[1]) to (bounds[2], bounds[3]).
                    c.drawLine(strokes.get(i).bounds[0], strokes.get(i).bounds[1], strokes.get(i).bounds[2], strokes.get(i).bounds[3], p);
                } else if (strokes.get(i).shape == 3) {
                    c.drawRect(bounds, p);
                } else if (strokes.get(i).shape == 0) {
                    paint.clearShadowLayer();
                }

            } else if (strokes.get(i).strokeType == 49) {
                // Freehand strokes always draw as outlines, whatever their fillMode.
                p.setStyle(Paint.Style.STROKE);

                if (strokes.get(i).shape == 1) {
                    c.drawPath(strokes.get(i).path, p);
                } else if (strokes.get(i).shape == 0) {
                    paint.clearShadowLayer();
                }
            } else if (strokes.get(i).strokeType == 50) {
                if (strokes.get(i).shape == 1) {
                    // The cursor bitmap is decoded from resources on each draw. Its top-left
                    // corner sits at the stroke's first two bounds values, and a null paint draws
                    // it unmodified.
                    Bitmap cursor = BitmapFactory.decodeResource(getResources(), R.drawable.arrow1);
                    c.drawBitmap(cursor, strokes.get(i).bounds[0], strokes.get(i).bounds[1], null);
                } else if (strokes.get(i).shape == 0) {
                    paint.clearShadowLayer();
                }
            }
        }
        // The in-progress path is drawn above all finished strokes, in the pending colour and
        // width.
        if (!path.isEmpty()) {
            p.setARGB(pendingAlpha, pendingRed, pendingGreen, pendingBlue);
            p.setStrokeWidth(pendingWidth);
            p.setStyle(Paint.Style.STROKE);

            c.drawPath(path, p);
        }

        // draw the dot for the pending state
        if (pendingType == 48) {
            // Only pending types 48 and 50 have a marker: 48 draws a dot and 50 draws the cursor
            // bitmap.
            if (pendingVisible == 1) { // 1 is true and 0 is false
                p.setARGB(pendingAlpha, pendingRed, pendingGreen, pendingBlue);
                p.setStrokeWidth(pendingWidth);
                c.drawPoint(pendingX, pendingY, p);
            }
        } else if (pendingType == 50) {
            if (pendingVisible == 1) {
                Bitmap cursor = BitmapFactory.decodeResource(getResources(), R.drawable.arrow1);
                c.drawBitmap(cursor, pendingX, pendingY, null);
            } else if (pendingVisible == 0) {
                paint.clearShadowLayer();
            }
        }
    }


    @Override
    protected void onDraw(Canvas c) {


        // A final stroke of type 47 with shape 0 acts as a clear command, dropping the in-progress
        // path and all strokes before drawing. For strokes [line, rectangle, {47, 0}], only the
        // pending marker is painted. A shape-0 stroke of another type, or one not at the end,
        // leaves the list intact.
        if (strokes.size() > 0) {
            if (strokes.get(strokes.size() - 1).strokeType == 47) {
                if (strokes.get(strokes.size() - 1).shape == 0) {
                    path.reset();
                    strokes.clear();
                    paint.clearShadowLayer();
                }
            }
        }


        drawStrokes(c, paint);
    }


    /**
     * When the user hits the back button we don't want anything to happen.  Not when the overlay is up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // special case for the back key
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // special case for the back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims every touch gesture for this view without acting on it, so touches
        // do not pass on to views beneath.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball events are only logged, then handled by the default View behaviour.
        Logger.logDebug("Pointer", "Trackball: " + event);
        return super.onTrackballEvent(event);
    }
}
