/*
 * Custom view that gets its bitmap through the image loader and draws it with a matrix, supporting
 * one-finger drag, two-finger pinch zoom, and tap and long-press callbacks. loadImage asks the
 * loader for a bitmap sized to the screen, and setImageBitmap stores it and requests a redraw.
 * onTouchEvent only updates shared state (mode, drag deltas, scale, scaleRatio, pinch focus) and
 * calls invalidate. onDraw then applies that state through drawInitial, drawDragged or drawZoomed,
 * which rebuild the matrix and write back the offsets and displayed size. Drag and zoom build on
 * the offsets and baseScale that drawInitial leaves, and baseScale is the zoom floor.
 */
package com.robot.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ZoomImageView extends View implements ImageAware {

    /**
     * Drawing modes set by onTouchEvent and read by onDraw. STATE_INIT is the starting value, and
     * nothing in this class sets it again after a gesture.
     */
    public static final int STATE_INIT = 1;
    public static final int STATE_ZOOM_IN = 2;
    public static final int STATE_ZOOM_OUT = 3;
    public static final int STATE_DRAG = 4;
    private Bitmap bitmap;
    /**
     * View size captured in onLayout. It is 0 until the first layout and is the basis for fitting,
     * centering and edge clamps.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Midpoint of the two fingers from the latest pinch move; drawZoomed keeps this point fixed
     * while scaling.
     */
    private float focusX;
    private float focusY;

    /**
     * Screen offset of the bitmap's top-left corner as last drawn; each draw method writes it
     * back.
     */
    private float translateX;
    private float translateY;

    /**
     * Drag delta from the latest one-finger move, already clamped; drawDragged adds it to the
     * offsets.
     */
    private float x;
    private float y;

    /**
     * Current zoom. baseScale is the fit scale set by drawInitial and the lower bound, baseScale *
     * 4 is the upper bound, and scaleRatio is the clamped factor of the latest pinch step.
     */
    private float scale;
    private Matrix matrix = new Matrix();

    /**
     * Displayed width and height of the bitmap at the current scale, used for drag limits and to
     * choose between centering and focus-anchored zoom.
     */
    private float imageWidth;
    private float imageHeight;
    private float baseScale;
    private float scaleRatio;

    /**
     * Previous finger position for dragging. -1 on both means none yet, so the first move after a
     * reset gives a zero delta.
     */
    private float lastX = -1;
    private float lastY = -1;

    Handler handler = new Handler();

    private int mode = STATE_INIT;
    /**
     * Target decode size for loadImage; the height is lowered by reduceScreenHeight.
     */
    private int screenWidth;
    private int screenHeight;
    private Paint paint;

    //单击事件
    int downX;
    int downY;
    /**
     * downX, downY and downTime record where and when the gesture began, for the tap and
     * long-press tests. multiTouch marks a gesture that saw a second finger, and
     * longPressTriggered marks one that already fired a long press.
     */
    long downTime;
    OnClickListener clickListener;
    OnLongPressListener longPressListener;
    boolean multiTouch;
    /**
     * Platform touch slop in pixels; movement below it still counts as a tap or long press.
     */
    private int touchSlop;
    boolean longPressTriggered;

    /**
     * All three constructors run the same setup: screen size as the default decode target, a
     * bitmap-filtering paint for smooth scaled drawing, and the touch slop.
     */
    public ZoomImageView(Context context) {
        super(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongPressListener(OnLongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    /**
     * Call before loadImage; each call subtracts again.
     */
    public void reduceScreenHeight(int statusBarHeight) {
        this.screenHeight -= statusBarHeight;
    }

    /**
     * Tells the image loader to fit the decoded image inside the requested size.
     */
    @Override
    public ViewScaleType getScaleType() {
        return ViewScaleType.FIT_INSIDE;
    }

    /**
     * This view reports no wrapped view and is never collected, and drawables are refused; only
     * bitmaps are accepted.
     */
    @Override
    public View getWrappedView() {
        return null;
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        return false;
    }

    /**
     * Stores the bitmap and asks for a redraw; the drawing mode is left unchanged.
     */
    @Override
    public boolean setImageBitmap(Bitmap loadedImage) {
        bitmap = loadedImage;
        invalidate();
        return true;
    }


    /**
     * An empty or null url returns before any request, leaving the progress bar as it was.
     */
    public void loadImage(String url, DisplayImageOptions displayOptions, final ProgressBar progressBar) {
        if (TextUtils.isEmpty(url)) return;
        // The decode target is screenWidth by screenHeight, so reduceScreenHeight must already
        // have run. Each listener outcome hides the progress bar, and only completion hands the
        // bitmap to setImageBitmap.
        ImageLoader.getInstance().loadImage(url, new ImageSize(screenWidth, screenHeight), displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * 加载一定分辨的图片，防止OOM
     */
    private int calculateSampleSize(String pathName, BitmapFactory.Options options) {
        // The first pass decodes bounds only, reading the file's size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;

        // Cleared so the same options can be used for a full decode afterwards.
        options.inJustDecodeBounds = false;

        if (width <= screenWidth && height <= screenHeight) {
            return sampleSize;
        } else {
            // Uses the larger integer ratio. A 4000 by 3000 file against a 1080 by 1800 target
            // gives 4000/1080 = 3 and 3000/1800 = 1, so 3; a file no larger than the target in
            // both directions keeps 1.
            if (width / screenWidth > height / screenHeight) {
                sampleSize = width / screenWidth;
            } else {
                sampleSize = height / screenHeight;
            }
        }
        return sampleSize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is refreshed only when the layout actually changed.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the view keeps receiving the whole gesture, including the moves
        // and the final up.
        switch (event.getActionMasked()) {
            // A new gesture clears the tap and long-press flags and records the press time and
            // position.
            case MotionEvent.ACTION_DOWN:
                longPressTriggered = false;
                multiTouch = false;
                downTime = System.currentTimeMillis();
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the arrival of the second finger sets the span baseline; a third finger
                // leaves it. multiTouch rules out tap and long press until the next down.
                if (event.getPointerCount() == 2) {
                    lastSpan = spacing(event);
                    multiTouch = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    // Long press is only checked on move events. It needs a one-finger hold over
                    // 300 ms within touch slop, fires at most once per gesture and consumes that
                    // event.
                    if (!longPressTriggered && !multiTouch) {
                        boolean longPress = System.currentTimeMillis() - downTime > 300
                                && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop
                                && longPressListener != null;
                        if (longPress) {
                            longPressTriggered = true;
                            longPressListener.onLongPress();
                            return true;
                        }
                    }


                    float currentX = event.getX();
                    float currentY = event.getY();
                    // After a reset, the first move only seeds lastX and lastY, so the delta is 0
                    // and the image does not jump.
                    if (lastX == -1 && lastY == -1) {
                        lastX = currentX;
                        lastY = currentY;
                    }
                    mode = STATE_DRAG;
                    x = currentX - lastX;
                    y = currentY - lastY;

                    // A step is dropped whole, not trimmed, if it would pull the left edge past 0
                    // or the right edge inside the view. An image exactly as wide as the view at
                    // offset 0 therefore cannot move sideways.
                    if (translateX + x > 0) {
                        x = 0;
                    } else if (viewWidth - (translateX + x) > imageWidth) {
                        x = 0;
                    }

                    // The same rule applies vertically. A fitted image centered at translateY 690
                    // in a 1920-high view has a positive offset, so every vertical step is zeroed.
                    if (translateY + y > 0) {
                        y = 0;
                    } else if (viewHeight - (translateY + y) > imageHeight) {
                        y = 0;
                    }

                    // lastX and lastY advance even when the delta was zeroed, so a blocked drag
                    // does not build up.
                    invalidate();
                    lastX = currentX;
                    lastY = currentY;
                } else if (event.getPointerCount() == 2) {
                    // Focus and span come from pointers 0 and 1 only.
                    calculateMidpoint(event);
                    double span = spacing(event);
                    // Direction is judged against the span of the last applied step, not the
                    // previous move.
                    if (span > lastSpan) {
                        mode = ZoomImageView.STATE_ZOOM_IN;
                    } else {
                        mode = ZoomImageView.STATE_ZOOM_OUT;
                    }

                    // Steps toward a limit already reached are ignored, and lastSpan stays
                    // unchanged. With baseScale 0.5, scale 1.0 and the span growing from 200 to
                    // 250, scale becomes 1.25; growth past 2.0 is clamped to 2.0.
                    if ((mode == ZoomImageView.STATE_ZOOM_IN && scale < baseScale * 4) || (mode == ZoomImageView.STATE_ZOOM_OUT && scale > baseScale)) {
                        scaleRatio = (float) (span / lastSpan);
                        float lastScale = scale;
                        scale = scale * scaleRatio;
                        if (scale > baseScale * 4) {
                            scale = baseScale * 4;
                        } else if (scale < baseScale) {
                            scale = baseScale;
                        }
                        // The offsets follow the step actually applied after clamping.
                        scaleRatio = scale / lastScale;
                        invalidate();
                        lastSpan = span;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers clears the drag anchor, so the finger still down
                // starts a new drag without a jump.
                if (event.getPointerCount() == 2) {
                    lastX = -1;
                    lastY = -1;
                }

                break;
            case MotionEvent.ACTION_UP:
                // Clears the drag anchor for the next gesture before the tap test.
                lastX = -1;
                lastY = -1;
                // A tap needs no second finger, no long press, a press under 400 ms and movement
                // within touch slop.
                if (!multiTouch && !longPressTriggered && System.currentTimeMillis() - downTime < 400
                        && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    if (clickListener != null) {
                        clickListener.onImageClick();
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            switch (mode) {
                case STATE_INIT:
                    drawInitial(canvas);
                    break;
                case STATE_ZOOM_IN:
                case STATE_ZOOM_OUT:
                    drawZoomed(canvas);
                    return;
                case STATE_DRAG:
                    drawDragged(canvas);
                    return;
                default:
                    break;
            }
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    /**
     * Rebuilds the matrix from scale alone, then places the bitmap. The narrow-or-wide test uses
     * imageWidth and imageHeight from before this step.
     */
    private void drawZoomed(Canvas canvas) {
        float currentX;
        float currentY;
        float currentWidth;
        float currentHeight;


        matrix.reset();
        matrix.postScale(scale, scale);
        currentWidth = scale * bitmap.getWidth();
        currentHeight = scale * bitmap.getHeight();

        // An image narrower than the view is centered on that axis.
        if (imageWidth < viewWidth) {
            currentX = (viewWidth - currentWidth) / 2;
        } else {
            // Otherwise the offset is scaled about the pinch focus so the point under it stays
            // put: the point at focus f has image coordinate (f - t) / s, which lands on f again
            // when t' = t * r + f * (1 - r). With t = -100, r = 1.25 and f = 500 this gives -250,
            // which is then clamped so no gap opens at either edge.
            currentX = this.translateX * scaleRatio + (focusX * (1 - scaleRatio));
            if (currentX > 0) {
                currentX = 0;
            } else if (viewWidth - currentX > currentWidth) {
                currentX = viewWidth - currentWidth;
            }
        }
        if (imageHeight < viewHeight) {
            currentY = (viewHeight - currentHeight) / 2;
        } else {
            currentY = this.translateY * scaleRatio + (focusY * (1 - scaleRatio));
            if (currentY > 0) {
                currentY = 0;
            } else if (viewHeight - currentY > currentHeight) {
                currentY = viewHeight - currentHeight;
            }
        }
        // The new offsets and displayed size are stored for the next drag or zoom step.
        matrix.postTranslate(currentX, currentY);
        this.translateX = currentX;
        this.translateY = currentY;
        imageWidth = currentWidth;
        imageHeight = currentHeight;
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Applies the pending drag delta on top of the current scale and stores the resulting offsets.
     */
    private void drawDragged(Canvas canvas) {
        matrix.reset();
        float translateX = this.translateX + x;
        float translateY = this.translateY + y;
        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        this.translateX = translateX;
        this.translateY = translateY;
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Computes the starting fit each time it runs, setting baseScale, scale, the offsets and the
     * displayed size.
     */
    private void drawInitial(Canvas canvas) {
        if (bitmap != null) {
            matrix.reset();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Narrow images, at most 200 px wide and no taller than the view, are handled apart
            // from larger ones.
            if (bitmapWidth <= 200 && bitmapHeight <= viewHeight) {
                // Images within a quarter of the view in both directions are drawn at scale 1,
                // centered.
                if (bitmapWidth <= viewWidth / 4 && bitmapHeight <= viewHeight / 4) {
                    //宽高均小于宽高1/4 不缩放
                    float translateX = (viewWidth - bitmap.getWidth()) / 2.0f;
                    float translateY = (viewHeight - bitmap.getHeight()) / 2.0f;
                    matrix.postTranslate(translateX, translateY);
                    this.translateX = translateX;
                    this.translateY = translateY;
                    baseScale = 1;
                    scale = 1;
                    imageWidth = bitmapWidth;
                    imageHeight = bitmapHeight;
                } else {
                    // The axis with the larger excess over the view is fitted to half the view. A
                    // 200 by 600 bitmap in a 1080 by 1920 view has excesses -880 and -1320, so
                    // width wins and scale = 1080 / 400 = 2.7, giving 540 by 1620.
                    if ((bitmapWidth - viewWidth) > (bitmapHeight - viewHeight)) {
                        //缩放到视图宽度的一半
                        float scale = viewWidth / (bitmapWidth * 2.0f);
                        matrix.postScale(scale, scale);
                        float translateY = (viewHeight - bitmapHeight * scale) / 2;
                        float translateX = (viewWidth - bitmapWidth * scale) / 2;
                        matrix.postTranslate(translateX, translateY);
                        this.translateX = translateX;
                        this.translateY = translateY;
                        baseScale = scale;
                        this.scale = scale;
                    } else {
                        float scale = viewHeight / (bitmapHeight * 2.0f);
                        matrix.postScale(scale, scale);
                        float translateX = (viewWidth - bitmapWidth * scale) / 2;
                        float translateY = (viewHeight - bitmapHeight * scale) / 2;
                        matrix.postTranslate(translateX, translateY);
                        this.translateY = translateY;
                        this.translateX = translateX;
                        baseScale = scale;
                        this.scale = scale;
                    }
                    imageWidth = bitmapWidth * baseScale;
                    imageHeight = bitmapHeight * baseScale;
                }
            } else {
                // Larger images fit the axis with the larger excess to the full view and center
                // the other. A 2000 by 1000 bitmap in a 1080 by 1920 view gives excesses 920 and
                // -920, scale 0.54, a 1080 by 540 image and translateY (1920 - 540) / 2 = 690.
                if ((bitmapWidth - viewWidth) > (bitmapHeight - viewHeight)) {
                    float scale = viewWidth / (bitmapWidth * 1.0f);
                    matrix.postScale(scale, scale);
                    float translateY = (viewHeight - bitmapHeight * scale) / 2;
                    matrix.postTranslate(0, translateY);
                    this.translateX = 0;
                    this.translateY = translateY;
                    baseScale = scale;
                    this.scale = scale;
                } else {
                    float scale = viewHeight / (bitmapHeight * 1.0f);
                    matrix.postScale(scale, scale);
                    float translateX = (viewWidth - bitmapWidth * scale) / 2;
                    matrix.postTranslate(translateX, 0);
                    this.translateX = translateX;
                    this.translateY = 0;
                    baseScale = scale;
                    this.scale = scale;
                }
                imageWidth = bitmapWidth * baseScale;
                imageHeight = bitmapHeight * baseScale;
            }
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }


    /**
     * Finger distance at the last applied pinch step, first set when the second finger comes down.
     */
    private double lastSpan;

    /**
     * Straight-line distance between pointers 0 and 1; fingers 30 px apart horizontally and 40 px
     * vertically give 50.
     */
    private double spacing(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    private void calculateMidpoint(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);

        float x1 = event.getX(1);
        float y1 = event.getY(1);
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
    }

    /**
     * Callback for a tap as defined by the ACTION_UP test in onTouchEvent.
     */
    public interface OnClickListener {
        void onImageClick();
    }

    /**
     * Callback fired at most once per gesture, from a move event.
     */
    public interface OnLongPressListener {
        void onLongPress();
    }
}
