/*
 * Shows one catalog image at a time in an ImageView driven by a single Matrix. It supports pinch
 * zoom, double-tap zoom, panning while zoomed and flinging to the next or previous image. Each
 * touch goes first to the scale and gesture detectors and then to a drag handler, and every matrix
 * change ends in fixTranslation so the image stays within or against the view edges. The zoom
 * level lives in currentScale, relative to the fitted size in imageWidth and imageHeight.
 * AppConfig.isZoomed carries the zoomed state to fling paging and is cleared on every page turn.
 * Images load through the photo presenter kept in host storage, and gestures are ignored while it
 * animates.
 */
package com.garnera.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.garnera.config.AppConfig;
import com.garnera.iyf.CatalogDetailsActivity;
import com.garnera.iyf.HomeBaseActivity;
import com.garnera.tables.Catalog_Images_Table;

import java.util.List;

public class ZoomImageView extends ImageView implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
    public int currentIndex;
    PointF downPoint;
    /**
     * Scratch array that fixTranslation fills with the matrix's nine values.
     */
    float[] matrixValues;
    Matrix matrix;
    float maxScale;
    float minScale;
    // 0 = none, 1 = drag, 2 = zoom
    int mode;
    PointF lastPoint;
    int viewWidth;
    int viewHeight;
    /**
     * Size of the image at scale 1 after fitting it to the view. Multiplied by currentScale, it
     * gives the drawn size used by every edge and pivot check.
     */
    protected float imageWidth;
    protected float imageHeight;
    int lastWidth;
    int lastHeight;
    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    Context context;
    /**
     * Zoom relative to the fitted image, held between minScale and maxScale. A value of 1.0 means
     * fitted, and that is the only case in which fitImage recentres.
     */
    float currentScale;
    /**
     * Set only by the public constructor; showImage and the arrow setters use it.
     */
    CatalogDetailsActivity activity = null;
    HomeBaseActivity host = null;

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Because the detectors run before the touch listener's switch, setting zoom mode here
         * stops the following move events from dragging during a pinch.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (ZoomImageView.this.host.storage.getPhotoPresenter() != null && ZoomImageView.this.host.storage.getPhotoPresenter().isAnimating()) {
                return false;
            }
            ZoomImageView.this.mode = 2;
            return true;
        }

        /**
         * Applies this frame's factor but clamps it so the matrix lands exactly on a limit. At 4.0
         * with a factor of 1.5, the product 6.0 is clamped to 5.0 and the applied scale becomes
         * 5.0 / 4.0 = 1.25. The parent is told not to intercept touches while zoomed, so a
         * scrolling parent cannot take the gesture, and it is released again at minScale.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (ZoomImageView.this.host.storage.getPhotoPresenter() != null && ZoomImageView.this.host.storage.getPhotoPresenter().isAnimating()) {
                return false;
            }
            float scale = detector.getScaleFactor();
            float prevScale = ZoomImageView.this.currentScale;
            ZoomImageView.this.currentScale *= scale;
            AppConfig.isZoomed = true;
            ZoomImageView.this.getParent().requestDisallowInterceptTouchEvent(true);
            if (ZoomImageView.this.currentScale >= ZoomImageView.this.maxScale) {
                ZoomImageView.this.currentScale = ZoomImageView.this.maxScale;
                scale = ZoomImageView.this.maxScale / prevScale;
            } else if (ZoomImageView.this.currentScale <= ZoomImageView.this.minScale) {
                ZoomImageView.this.getParent().requestDisallowInterceptTouchEvent(false);
                ZoomImageView.this.currentScale = ZoomImageView.this.minScale;
                scale = ZoomImageView.this.minScale / prevScale;
                AppConfig.isZoomed = false;
            }
            // While the scaled image is no larger than the view in either dimension, it scales
            // about the view centre and stays centred. Once it is larger in both, it scales about
            // the fingers' focus point.
            if (ZoomImageView.this.imageWidth * ZoomImageView.this.currentScale <= ZoomImageView.this.viewWidth || ZoomImageView.this.imageHeight * ZoomImageView.this.currentScale <= ZoomImageView.this.viewHeight) {
                ZoomImageView.this.matrix.postScale(scale, scale, ZoomImageView.this.viewWidth / 2, ZoomImageView.this.viewHeight / 2);
            } else {
                ZoomImageView.this.matrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
            }
            ZoomImageView.this.fixTranslation();
            ZoomImageView.this.setImageMatrix(ZoomImageView.this.matrix);
            // At scale 1 this resets the matrix to the fitted, centred layout, which removes drift
            // left by repeated scaling.
            ZoomImageView.this.fitImage();
            ZoomImageView.this.invalidate();
            return true;
        }
    }

    public ZoomImageView(CatalogDetailsActivity context) {
        this((HomeBaseActivity) context);
        this.activity = context;
    }

    /**
     * Starts unzoomed with limits of 1 to 5 and clears the shared zoom flag. It also creates a
     * presenter in host storage if none exists, because the touch handlers query it on every
     * event.
     */
    protected ZoomImageView(HomeBaseActivity context) {
        super(context);
        this.mode = 0;
        this.lastPoint = new PointF();
        this.downPoint = new PointF();
        this.minScale = 1.0f;
        this.maxScale = 5.0f;
        this.currentScale = 1.0f;
        setup(context);
        AppConfig.isZoomed = false;
        this.host = context;
        if (this.host.storage.getPhotoPresenter() == null) {
            this.host.storage.setPhotoPresenter(new BitmapLoader(context));
        }
        this.currentIndex = 0;
    }

    private void setup(Context context) {
        super.setClickable(true);
        this.context = context;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.gestureDetector = new GestureDetector(context, this);
        this.matrix = new Matrix();
        this.matrixValues = new float[9];
        setImageMatrix(this.matrix);
        // ImageView applies its matrix only with ScaleType.MATRIX, so this is what makes every
        // setImageMatrix call take effect.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Both detectors see every event, including the ones the animation check below
                // then rejects.
                ZoomImageView.this.scaleDetector.onTouchEvent(event);
                ZoomImageView.this.gestureDetector.onTouchEvent(event);
                PointF current = new PointF(event.getX(), event.getY());
                // Touches are ignored while the loader is animating
                if (ZoomImageView.this.host.storage.getPhotoPresenter() != null && ZoomImageView.this.host.storage.getPhotoPresenter().isAnimating()) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Starts a drag and stores the start point that the click test on
                        // ACTION_UP compares against.
                        ZoomImageView.this.lastPoint.set(current);
                        ZoomImageView.this.downPoint.set(ZoomImageView.this.lastPoint);
                        ZoomImageView.this.mode = 1;
                        break;
                    case MotionEvent.ACTION_UP: {
                        ZoomImageView.this.mode = 0;
                        // For example, a touch down at (100,100) and up at (102,101) gives
                        // differences of 2 and 1, so it counts as a click.
                        int xDiff = (int) Math.abs(current.x - ZoomImageView.this.downPoint.x);
                        int yDiff = (int) Math.abs(current.y - ZoomImageView.this.downPoint.y);
                        // A touch that barely moved counts as a click
                        if (xDiff < 3 && yDiff < 3) {
                            ZoomImageView.this.performClick();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        if (ZoomImageView.this.mode == 1) {
                            float deltaX = current.x - ZoomImageView.this.lastPoint.x;
                            float deltaY = current.y - ZoomImageView.this.lastPoint.y;
                            // On an axis where the scaled image fits inside the view the offset is
                            // zero, so the image only pans where it overflows.
                            float fixTransX = ZoomImageView.this.computeDragOffset(deltaX, ZoomImageView.this.viewWidth, ZoomImageView.this.imageWidth * ZoomImageView.this.currentScale);
                            float fixTransY = ZoomImageView.this.computeDragOffset(deltaY, ZoomImageView.this.viewHeight, ZoomImageView.this.imageHeight * ZoomImageView.this.currentScale);
                            ZoomImageView.this.matrix.postTranslate(fixTransX, fixTransY);
                            ZoomImageView.this.fixTranslation();
                            // Moving lastPoint with each event makes every move apply only the
                            // distance since the previous one.
                            ZoomImageView.this.lastPoint.set(current.x, current.y);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting a finger ends both drag and zoom, so the remaining finger does
                        // not pan until a new touch starts.
                        ZoomImageView.this.mode = 0;
                        break;
                    default:
                        break;
                }
                // The matrix is reapplied and the view redrawn after every accepted event,
                // including events that changed nothing.
                ZoomImageView.this.setImageMatrix(ZoomImageView.this.matrix);
                ZoomImageView.this.invalidate();
                return true;
            }
        });
    }

    /**
     * Not applied to the current zoom; a scale above the new limit stays until the next pinch or
     * toggle clamps it.
     */
    public void setMaxZoom(float zoom) {
        this.maxScale = zoom;
    }

    /**
     * Switches between the two limits about the view centre. Unzoomed at 1.0 with a maximum of
     * 5.0, it scales by 5.0; zoomed at 3.2, it scales back by 1.0 / 3.2 = 0.3125.
     */
    private void zoomToggle() {
        float scaleWidth;
        float scaleHeight;
        float prevScale = this.currentScale;
        this.currentScale = !AppConfig.isZoomed ? this.maxScale : this.minScale;
        if (this.currentScale >= this.maxScale) {
            this.currentScale = this.maxScale;
            scaleWidth = this.maxScale / prevScale;
            scaleHeight = scaleWidth;
            AppConfig.isZoomed = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (this.currentScale <= this.minScale) {
            getParent().requestDisallowInterceptTouchEvent(false);
            this.currentScale = this.minScale;
            scaleWidth = this.minScale / prevScale;
            scaleHeight = scaleWidth;
            AppConfig.isZoomed = false;
        } else {
            scaleWidth = 0.0f;
            scaleHeight = 0.0f;
        }
        if (this.imageWidth * this.currentScale <= this.viewWidth || this.imageHeight * this.currentScale <= this.viewHeight) {
            this.matrix.postScale(scaleWidth, scaleHeight, this.viewWidth / 2, this.viewHeight / 2);
        } else {
            this.matrix.postScale(scaleWidth, scaleHeight, this.viewWidth / 2, this.viewHeight / 2);
        }
        fixTranslation();
        setImageMatrix(this.matrix);
        fitImage();
    }

    /**
     * Moves the image just far enough to satisfy computeEdgeOffset on each axis, and leaves the
     * matrix alone when no correction is needed.
     */
    void fixTranslation() {
        this.matrix.getValues(this.matrixValues);
        float transX = this.matrixValues[Matrix.MTRANS_X];
        float transY = this.matrixValues[Matrix.MTRANS_Y];
        float fixTransX = computeEdgeOffset(transX, this.viewWidth, this.imageWidth * this.currentScale);
        float fixTransY = computeEdgeOffset(transY, this.viewHeight, this.imageHeight * this.currentScale);
        if (fixTransX != 0.0f || fixTransY != 0.0f) {
            this.matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    /**
     * Returns how far to move a translation back into its allowed range. When the content fits,
     * the range runs from 0 to the leftover space: a view of 1000 with content of 600 allows 0 to
     * 400, so 450 returns -50. When it overflows, the range runs from viewSize - contentSize to 0:
     * content of 2500 allows -1500 to 0, so 20 returns -20 and -1600 returns 100.
     */
    float computeEdgeOffset(float delta, float viewSize, float contentSize) {
        float minimumEdge = 0.0f;
        float maximumEdge;
        if (contentSize <= viewSize) {
            maximumEdge = viewSize - contentSize;
        } else {
            minimumEdge = viewSize - contentSize;
            maximumEdge = 0.0f;
        }
        if (delta < minimumEdge) {
            return minimumEdge + (-delta);
        }
        if (delta > maximumEdge) {
            return maximumEdge + (-delta);
        }
        return 0.0f;
    }

    /**
     * Zero when the content fits on this axis; otherwise the finger's delta unchanged.
     */
    float computeDragOffset(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0.0f;
        }
        return delta;
    }

    /**
     * Records the measured size. At scale 1, with a drawable that has a size, it fits the drawable
     * by the smaller of the two ratios and centres it. For a 1080 by 1920 view and a 500 by 1000
     * drawable, the ratios are 2.16 and 1.92, so 1.92 gives 960 by 1920 with margins of 60 and 0,
     * and imageWidth 960, imageHeight 1920. Without such a drawable it returns before
     * fixTranslation.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if ((this.lastHeight != this.viewWidth || this.lastHeight != this.viewHeight) && this.viewWidth != 0 && this.viewHeight != 0) {
            this.lastHeight = this.viewHeight;
            this.lastWidth = this.viewWidth;
            if (this.currentScale == 1.0f) {
                Drawable drawable = getDrawable();
                if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                    return;
                }
                int drawableWidth = drawable.getIntrinsicWidth();
                int drawableHeight = drawable.getIntrinsicHeight();
                float scale = Math.min((float) this.viewWidth / drawableWidth, (float) this.viewHeight / drawableHeight);
                this.matrix.setScale(scale, scale);
                float redundantYSpace = this.viewHeight - (drawableHeight * scale);
                float redundantXSpace = this.viewWidth - (drawableWidth * scale);
                float marginY = redundantYSpace / 2.0f;
                float marginX = redundantXSpace / 2.0f;
                this.matrix.postTranslate(marginX, marginY);
                this.imageWidth = this.viewWidth - (2.0f * marginX);
                this.imageHeight = this.viewHeight - (2.0f * marginY);
                setImageMatrix(this.matrix);
            }
            fixTranslation();
        }
    }

    /**
     * Same fitting as onMeasure but without the size check. It is called after every zoom change,
     * so a return to scale 1 recentres the image; at other scales it only clamps the edges.
     */
    private void fitImage() {
        this.lastHeight = this.viewHeight;
        this.lastWidth = this.viewWidth;
        if (this.currentScale == 1.0f) {
            Drawable drawable = getDrawable();
            if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                return;
            }
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            float scale = Math.min((float) this.viewWidth / drawableWidth, (float) this.viewHeight / drawableHeight);
            this.matrix.setScale(scale, scale);
            float redundantYSpace = this.viewHeight - (drawableHeight * scale);
            float redundantXSpace = this.viewWidth - (drawableWidth * scale);
            float marginY = redundantYSpace / 2.0f;
            float marginX = redundantXSpace / 2.0f;
            this.matrix.postTranslate(marginX, marginY);
            this.imageWidth = this.viewWidth - (2.0f * marginX);
            this.imageHeight = this.viewHeight - (2.0f * marginY);
            setImageMatrix(this.matrix);
        }
        fixTranslation();
    }

    /**
     * Returns false; the touch listener ignores the detectors' return values anyway.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Pages only while unzoomed. Direction comes from raw screen X and distance from view X. A
     * swipe from 600 to 400 is 200 pixels leftward, past the 120 threshold, so it shows the next
     * image when one exists.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float rightwardDistance = e2.getX() - e1.getX();
        float leftwardDistance = e1.getX() - e2.getX();
        if (!AppConfig.isZoomed) {
            if (e1.getRawX() > e2.getRawX() && this.currentIndex + 1 < getImages().size() && leftwardDistance > 120.0f) {
                showNext();
            } else if (e1.getRawX() < e2.getRawX() && this.currentIndex - 1 >= 0 && rightwardDistance > 120.0f) {
                showPrevious();
            }
        }
        return true;
    }

    /**
     * Runs on the UI thread because gesture callbacks may call it. Zoom is reset before the index
     * moves, so the new image starts fitted, and the old presenter is shut down and replaced
     * before loading. With three images, moving from 1 to 2 shows the previous arrow and hides the
     * next one, since 2 + 1 >= 3.
     */
    public void showNext() {
        if (this.host != null) {
            this.host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (AppConfig.isZoomed) {
                            ZoomImageView.this.resetZoom();
                        }
                        ZoomImageView.this.currentIndex = ZoomImageView.this.currentIndex + 1;
                        if (ZoomImageView.this.host.storage.getPhotoPresenter() != null) {
                            ZoomImageView.this.host.storage.getPhotoPresenter().shutdown();
                        }
                        ZoomImageView.this.host.storage.setPhotoPresenter(new BitmapLoader(ZoomImageView.this.host));
                        ZoomImageView.this.showImage();
                        if (ZoomImageView.this.currentIndex >= 1) {
                            ZoomImageView.this.setPrevArrowVisible(true);
                        }
                        if (ZoomImageView.this.currentIndex + 1 >= ZoomImageView.this.getImages().size()) {
                            ZoomImageView.this.setNextArrowVisible(false);
                        }
                    } catch (Exception e) {
                        HomeBaseActivity.logError(e);
                    }
                }
            });
        }
    }

    /**
     * Mirrors showNext but decrements the index first. Reaching 0 hides the previous arrow, and
     * any index before the last shows the next arrow.
     */
    public void showPrevious() {
        if (this.host != null) {
            this.host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ZoomImageView.this.currentIndex = ZoomImageView.this.currentIndex - 1;
                        if (AppConfig.isZoomed) {
                            ZoomImageView.this.resetZoom();
                        }
                        if (ZoomImageView.this.host.storage.getPhotoPresenter() != null) {
                            ZoomImageView.this.host.storage.getPhotoPresenter().shutdown();
                        }
                        ZoomImageView.this.host.storage.setPhotoPresenter(new BitmapLoader(ZoomImageView.this.host));
                        ZoomImageView.this.showImage();
                        if (ZoomImageView.this.currentIndex == 0) {
                            ZoomImageView.this.setPrevArrowVisible(false);
                        }
                        if (ZoomImageView.this.currentIndex + 1 < ZoomImageView.this.getImages().size()) {
                            ZoomImageView.this.setNextArrowVisible(true);
                        }
                    } catch (Exception e) {
                        HomeBaseActivity.logError(e);
                    }
                }
            });
        }
    }

    /**
     * The images paged through: the catalog images kept in storage.
     */
    protected List<?> getImages() {
        // Returned unchecked; showImage casts each element to Catalog_Images_Table.
        return this.host.storage.getCatalogImages();
    }

    /**
     * Loads the image at currentIndex and shows its caption.
     */
    protected void showImage() {
        // onFling checks the bounds before paging, but showNext and showPrevious do not, so
        // currentIndex must already be within the list here.
        Catalog_Images_Table image = (Catalog_Images_Table) getImages().get(this.currentIndex);
        this.host.storage.getPhotoPresenter().loadImage(this.host, image.getImageUrl(), this, 300, 300);
        this.activity.getHeadingView().setText(image.getCaption());
    }

    /**
     * Scales by minScale / prevScale about the view centre, for example from 5.0 back by 0.2. It
     * then releases the parent, clears the shared flag and refits.
     */
    private void resetZoom() {
        setImageMatrix(this.matrix);
        invalidate();
        float prevScale = this.currentScale;
        this.currentScale = this.minScale;
        getParent().requestDisallowInterceptTouchEvent(false);
        this.currentScale = this.minScale;
        float scaleWidth = this.minScale / prevScale;
        float scaleHeight = scaleWidth;
        AppConfig.isZoomed = false;
        if (this.imageWidth * this.currentScale <= this.viewWidth || this.imageHeight * this.currentScale <= this.viewHeight) {
            this.matrix.postScale(scaleWidth, scaleHeight, this.viewWidth / 2, this.viewHeight / 2);
        } else {
            this.matrix.postScale(scaleWidth, scaleHeight, this.viewWidth / 2, this.viewHeight / 2);
        }
        fixTranslation();
        fitImage();
    }

    /**
     * Posts to the activity's UI thread; any failure, such as a missing activity, is logged rather
     * than thrown.
     */
    protected void setNextArrowVisible(final boolean show) {
        try {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ZoomImageView.this.activity.getNextImage().setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } catch (Exception e) {
            HomeBaseActivity.logError(e);
        }
    }

    protected void setPrevArrowVisible(final boolean show) {
        try {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ZoomImageView.this.activity.getPrevImage().setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } catch (Exception e) {
            HomeBaseActivity.logError(e);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Ignored while the presenter animates; otherwise switches between the fitted size and maximum
     * zoom.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (this.host.storage.getPhotoPresenter() != null && this.host.storage.getPhotoPresenter().isAnimating()) {
            return false;
        }
        zoomToggle();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }
}
