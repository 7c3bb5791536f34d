/*
 * Draws shapes, images and freehand strokes into an offscreen bitmap through a shared Canvas, then
 * copies that bitmap to the screen in onDraw. A second overlay bitmap holds one short-lived image
 * or point, and it is wiped before each new one. onDraw paints the overlay on top only while
 * hasDynamic is set. Most persistent draws clear that flag, so a new shape hides the overlay.
 * Freehand strokes need the call order startStroke, then smoothLineTo, then finishStroke, and the
 * path reaches the bitmap only at finishStroke.
 */
package app.sketch;

import app.display.Screen;

import app.logging.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public final class SketchView extends View {
    public static final Companion companion = new Companion();
    private Canvas canvas;
    private Bitmap bitmap;
    private Bitmap dynamicBitmap;
    private final Screen screen;
    /**
     * Set by drawDynamicImage and drawPoint. Cleared by clear and by every persistent draw except
     * drawImage.
     */
    private boolean hasDynamic;

    /** Screen size used for the offscreen bitmap **/
    private int viewWidth;
    private int viewHeight;
    /**
     * Holds the current freehand stroke. lastX and lastY keep the last point it accepted.
     */
    private final Path path;
    private float lastX;
    private float lastY;

    /**
     * Bitmaps are not allocated here. The final height is the screen height plus 2, so a 1080x1920
     * screen gives 1080x1922.
     */
    public SketchView(Context appContext, Screen screen) {
        super(appContext);
        this.screen = screen;
        viewWidth = screen.getScreenSize().x;
        viewHeight = screen.getScreenSize().y;
        this.path = new Path();
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        viewHeight = screen.getScreenSize().y + 2;
        viewWidth = screen.getScreenSize().x;
    }

    private final void resetDynamic() {
        hasDynamic = false;
    }

    /**
     * The persistent bitmap is 8 pixels taller than viewHeight, while the overlay is exactly
     * viewHeight. Only the persistent bitmap gets the shared canvas.
     */
    private final void createBitmaps() {
        bitmap = Bitmap.createBitmap(viewWidth, viewHeight+8, Bitmap.Config.ARGB_8888);
        dynamicBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    /**
     * Both bitmaps stay allocated. Clearing the flag hides the overlay without erasing it.
     */
    public final void clear() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        resetDynamic();
        postInvalidate();
    }

    /**
     * rectF.left and rectF.top act as both the centre and the rotation pivot, and right and bottom
     * act as width and height. For example, (100,50,40,20) gives bounds 80..120 by 40..60, and π/2
     * radians becomes 90 degrees. This uses invalidate, so it must run on the UI thread.
     */
    public final void drawRotatedOval(RectF rectF, float radians, float d2, Paint paint) {
        if (this.canvas == null) {
            createBitmaps();
        }
        canvas.save();
        canvas.rotate((float) ((radians * 180) / Math.PI), rectF.left, rectF.top);
        RectF bounds = new RectF();
        bounds.left = rectF.left - (rectF.right / 2);
        bounds.right = rectF.left + (rectF.right / 2);
        bounds.top = rectF.top - (rectF.bottom / 2);
        bounds.bottom = rectF.top + (rectF.bottom / 2);
        canvas.drawOval(bounds, paint);
        canvas.restore();
        resetDynamic();
        invalidate();
    }

    public final void drawCircle(float cx, float cy, float radius, Paint paint) {
        if (this.canvas == null) {
            createBitmaps();
        }
        canvas.drawCircle(cx, cy, radius, paint);
        resetDynamic();
        postInvalidate();
    }

    /**
     * The flag is set even when the overlay bitmap is missing and nothing gets drawn.
     */
    public final void drawDynamicImage(Bitmap pointer, float left, float top, Paint paint) {
        hasDynamic = true;
        if (dynamicBitmap != null) {
            dynamicBitmap.eraseColor(Color.TRANSPARENT);
            Canvas offscreen = new Canvas(dynamicBitmap);
            offscreen.drawBitmap(pointer, left, top, paint);
            postInvalidate();
        } else {
            Logger.logInfo("DrawDynamicImage - Pointer Bitmap is null");
        }
    }

    /**
     * Leaves the overlay flag unchanged, so a pointer that is showing stays visible.
     */
    public final void drawImage(Bitmap bitmap, float left, float top, Paint paint) {
        if (canvas == null) {
            createBitmaps();
        }
        if (canvas != null) {
            canvas.drawBitmap(bitmap, left, top, paint);
        }
        postInvalidate();
    }

    /**
     * dynamicBitmap must already exist, which happens after a persistent draw, onDraw or
     * updateSize. The point goes at rectF's left and top.
     */
    public final void drawPoint(RectF rectF, Paint paint) {
        hasDynamic = true;
        dynamicBitmap.eraseColor(Color.TRANSPARENT);
        Canvas offscreen = new Canvas(dynamicBitmap);
        Logger.logDebug("Laser", "Paint: "+paint.getStyle()+" @ "+paint.getStrokeWidth());
        offscreen.drawPoint(rectF.left,rectF.top,paint);
        postInvalidate();
    }

    public final Canvas getMCanvas() {
        return this.canvas;
    }

    public final Screen getScreen() {
        return this.screen;
    }

    public final int getViewHeight() {
        return this.viewHeight;
    }

    public final int getViewWidth() {
        return this.viewWidth;
    }

    public final void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        if (this.canvas == null) {
            createBitmaps();
        }
        canvas.drawLine(startX, startY, stopX, stopY, paint);
        resetDynamic();
        postInvalidate();
    }

    public final void drawOval(RectF rectF, Paint paint) {
        if (this.canvas == null) {
            createBitmaps();
        }
        canvas.drawOval(rectF, paint);
        resetDynamic();
        postInvalidate();
    }

    public final void drawRect(RectF rectF, Paint paint) {
        if (this.canvas == null) {
            createBitmaps();
        }
        canvas.drawRect(rectF, paint);
        resetDynamic();
        postInvalidate();
    }

    /**
     * A move is dropped when it is under 4 pixels on both axes. From (0,0), a move to (10,2) adds
     * a curve to (5,1) and becomes the new last point, but a later move to (12,3) is ignored.
     */
    public final void smoothLineTo(float x, float y) {
        Logger.logDebug("FREEHAND","Move "+x+","+y);
        float deltaX = Math.abs(x - lastX);
        float deltaY = Math.abs(y - lastY);
        if (deltaX >= 4.0f || deltaY >= 4.0f) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Both bitmaps are reallocated, so everything drawn so far is lost. The height becomes the
     * screen height without the constructor's extra 2. An existing canvas is rebound, not
     * replaced.
     */
    public final void updateSize(int i) {
        this.viewHeight = this.screen.getScreenSize().y;
        this.viewWidth = this.screen.getScreenSize().x;
        this.bitmap = Bitmap.createBitmap(viewWidth, viewHeight+8, Bitmap.Config.ARGB_8888);
        this.dynamicBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        if (this.canvas == null) {
            this.canvas = new Canvas(bitmap);
        } else {
            canvas.setBitmap(bitmap);
        }
    }

    public final void startStroke(float x, float y) {
        Logger.logDebug("FREEHAND","Start "+x+","+y);
        this.path.reset();
        this.path.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
    }

    /**
     * Ends the path at the last accepted point, which closes the gap left by the final midpoint. x
     * and y are only logged.
     */
    public final void finishStroke(float x, float y, Paint paint) {
        Logger.logDebug("FREEHAND","Stop "+x+","+y);
        path.lineTo(lastX, lastY);
        if (canvas  == null) {
            createBitmaps();
        }
        if (canvas != null) {
            canvas.drawPath(path, paint);
        }
        path.reset();
        resetDynamic();
        postInvalidate();
    }

    /**
     * When no bitmap exists yet, this frame only allocates the bitmaps and shows nothing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            createBitmaps();
        } else {
            canvas.drawBitmap(bitmap, 0, 0, null);
            if (hasDynamic) {
                canvas.drawBitmap(dynamicBitmap, 0, 0, null);
            }
        }
    }

    /**
     * While a canvas is set, createBitmaps never runs from the draw methods, so persistent draws
     * go to the canvas given here.
     */
    public final void setMCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public final void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public final void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    /**
     * Has no members, and its private constructor limits it to the single companion instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
