/*
 * Shows one photo in an ImageView whose drawing is driven entirely by a single Matrix, and adds
 * pinch zoom, one-finger panning, tap-to-click and horizontal flings that step through
 * AppConfig.photos. onMeasure and fitToView fit the drawable at zoom 1 and record its fitted size
 * in contentWidth and contentHeight. The touch listener and ScaleListener then post translations
 * and scales onto that same matrix, and clampTranslation pulls the image edges back against the
 * view after every change. AppConfig.isZoomed is the shared zoom flag that gates flinging, while
 * the activity's storage supplies the BitmapLoader, which is replaced on every photo change and
 * whose isAnimating state blocks scaling. The caption, uploader, count and like views come from
 * the PhotoActivity and are refilled whenever the photo changes.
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
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.iyf.HomeBaseActivity;
import com.garnera.iyf.PhotoActivity;
import com.garnera.iyf.R;

public class ZoomableImageView extends ImageView implements GestureDetector.OnGestureListener {
    /**
     * The one transform applied to the drawable; every pan, scale and fit is posted onto it and
     * then pushed to the view with setImageMatrix.
     */
    Matrix matrix;
    /**
     * 0 means idle, 1 means a one-finger drag and 2 means a pinch is in progress. Panning happens
     * only in mode 1, so after a pinch the image does not follow the fingers until a fresh
     * ACTION_DOWN.
     */
    int touchMode = 0;
    /**
     * lastTouch is the previous move point, used for drag deltas; downTouch stays at the press
     * point and is used to measure tap distance on release.
     */
    PointF lastTouch = new PointF();
    PointF downTouch = new PointF();
    float minZoom = 1f;
    float maxZoom = 3.0f;
    /**
     * Current scale relative to the fitted image, kept within minZoom and maxZoom by onScale; the
     * fitting code runs only while it equals exactly 1.0f.
     */
    float currentZoom = minZoom;
    int lastWidth;
    int lastHeight;
    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    /**
     * Size of the image in view pixels at zoom 1 after fitting; multiplying it by currentZoom
     * gives the on-screen size used by the pan and clamp checks.
     */
    protected float contentWidth;
    protected float contentHeight;
    int viewWidth;
    int viewHeight;
    /**
     * Reused nine-element buffer for Matrix.getValues, so clampTranslation allocates nothing per
     * touch event.
     */
    float[] matrixValues;
    private TextView captionView = null;
    private TextView userNameView = null;
    private TextView likeCountView = null;
    private TextView commentCountView = null;
    ImageView likeButton = null;
    private PhotoActivity activity = null;
    /**
     * Position in AppConfig.photos of the photo being shown; it starts at the activity's position
     * and only onFling moves it.
     */
    int currentIndex = 0;

    public ZoomableImageView(PhotoActivity activity) {
        super(activity);
        this.initialize(activity);
        // Clears the shared zoom flag so a new view starts in a state where flings change the
        // photo.
        AppConfig.isZoomed = false;
        this.activity = activity;
        // An existing presenter in storage is reused, and a new one is created only when none is
        // set.
        if(this.activity.storage.getPhotoPresenter() == null) {
            this.activity.storage.setPhotoPresenter(new BitmapLoader(activity));
        }
        currentIndex = activity.getPosition();
        // Keeps the activity's detail views so showCurrentPhoto can refill them on each photo
        // change.
        captionView = activity.getCaptionView();
        userNameView = activity.getUserNameView();
        likeCountView = activity.getLikeCountView();
        commentCountView = activity.getCommentCountView();
        likeButton = activity.getLikeIconView();
    }

    private void initialize(Context context) {
        super.setClickable(true);
        // Both detectors are fed every event by the listener below; ScaleListener switches
        // touchMode to 2 when a pinch begins.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, this);
        matrix = new Matrix();
        matrixValues = new float[9];
        this.setImageMatrix(matrix);
        // The MATRIX scale type makes the view draw with the image matrix; any other scale type
        // would ignore the transforms posted here.
        this.setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The detectors see each event before the switch runs, so onScaleBegin can set
                // touchMode to 2 and onFling can change the photo within the same pass.
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                PointF current = new PointF(event.getX(), event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(current);
                        downTouch.set(lastTouch);
                        touchMode = 1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            float deltaX = current.x - lastTouch.x;
                            float deltaY = current.y - lastTouch.y;
                            // On an axis where the zoomed image is no larger than the view,
                            // ignoreIfFits zeroes the delta so that axis cannot be dragged. For
                            // example, an image 1080 wide at zoom 1 in a 1080-wide view gives 0
                            // for any deltaX.
                            float fixTransX = ignoreIfFits(deltaX, viewWidth, contentWidth * currentZoom);
                            float fixTransY = ignoreIfFits(deltaY, viewHeight, contentHeight * currentZoom);
                            matrix.postTranslate(fixTransX, fixTransY);
                            // Pulls the result back so that an image larger than the view never
                            // shows a gap inside the view edge.
                            clampTranslation();
                            lastTouch.set(current.x, current.y);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchMode = 0;
                        int xDiff = (int) Math.abs(current.x - downTouch.x);
                        int yDiff = (int) Math.abs(current.y - downTouch.y);
                        // A release within 3 pixels of the press on both axes counts as a tap:
                        // moving 2 px right and 1 px down fires performClick, but moving 3 px on
                        // either axis does not.
                        if (xDiff < 3 && yDiff < 3)
                            performClick();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one finger of a pinch also ends dragging, so the remaining
                        // finger does not jump the image from a stale lastTouch.
                        touchMode = 0;
                        break;
                }
                // Runs for every action, including those the switch ignores, so the view always
                // redraws with the latest matrix.
                setImageMatrix(matrix);
                invalidate();
                // Returning true keeps this view receiving the rest of the gesture.
                return true;
            }
        });
    }

    /**
     * Turns pinch gestures into scale changes on the shared matrix, and refuses to start or
     * continue while the photo presenter reports an animation.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (activity.storage.getPhotoPresenter() != null && activity.storage.getPhotoPresenter().isAnimating()) {
                // Declining here leaves touchMode unchanged, so a drag in progress carries on.
                return false;
            } else {
                touchMode = 2;
                return true;
            }
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (activity.storage.getPhotoPresenter() != null && activity.storage.getPhotoPresenter().isAnimating()) {
                return false;
            } else {
                float origScale = currentZoom;
                float scaleFactor = detector.getScaleFactor();
                // Scale factors multiply, so zoom 2.0 with a factor of 1.1 gives 2.2.
                currentZoom *= scaleFactor;
                AppConfig.isZoomed = true;
                // While zoomed, the parent is asked not to intercept, so it does not take over the
                // drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (currentZoom >= maxZoom) {
                    currentZoom = maxZoom;
                    // The applied factor is recomputed so the matrix lands exactly on the limit.
                    // From 2.8 with a factor of 1.2, the product 3.36 is cut to 3.0 and the matrix
                    // is scaled by 3.0/2.8, about 1.071.
                    scaleFactor = maxZoom / origScale;
                } else if (currentZoom <= minZoom) {
                    // At the minimum the parent may intercept again and isZoomed is cleared, which
                    // lets onFling change photos again.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    currentZoom = minZoom;
                    scaleFactor = minZoom / origScale;
                    AppConfig.isZoomed = false;
                }
                // While the scaled image still fits on either axis, it is scaled about the view
                // centre so it stays centred; the pinch focus becomes the pivot only once the
                // image is larger on both axes.
                if (contentWidth * currentZoom <= viewWidth || contentHeight * currentZoom <= viewHeight)
                    matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
                else
                    matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                clampTranslation();
                setImageMatrix(matrix);
                // fitToView acts only when the zoom is back at exactly 1.0f, and then replaces the
                // scaled matrix with a fresh centred fit.
                fitToView();
                invalidate();
                return true;
            }
        }
    }

    /**
     * Changes only the ceiling; a zoom already above it is pulled down to it on the next onScale
     * call.
     */
    public void setMaxZoom(float zoom) {
        maxZoom = zoom;
    }

    /**
     * Reads the current translation and posts the correction from computeOverflowShift on each
     * axis. The correction assumes the matrix scale matches currentZoom times the fitted size.
     */
    void clampTranslation() {
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        float fixTransX = computeOverflowShift(transX, viewWidth, contentWidth * currentZoom);
        float fixTransY = computeOverflowShift(transY, viewHeight, contentHeight * currentZoom);
        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    /**
     * Returns how far to shift one axis so the offset falls in the allowed range: 0 to visible
     * minus content when the image fits, and visible minus content to 0 when it is larger. Content
     * 1500 in a visible 1000 gives the range −500 to 0, so an offset of 100 returns −100 and an
     * offset of −700 returns 200. Content 600 in 1000 gives 0 to 400, so an offset of 450 returns
     * −50.
     */
    float computeOverflowShift(float offset, float visible, float content) {
        float min, max;
        if (content <= visible) {
            min = 0;
            max = (visible - content);
        } else {
            min = (visible - content);
            max = 0;
        }
        if (offset < min)
            return -offset + min;
        else if (offset > max)
            return -offset + max;
        else
            return 0;
    }

    /**
     * Returns the delta unchanged only when the content is strictly longer than the view.
     */
    float ignoreIfFits(float delta, float viewLen, float contentLen) {
        return contentLen <= viewLen ? 0 : delta;
    }

    /**
     * Records the measured size and, while zoom is exactly 1.0f, fits the drawable inside the view
     * at its aspect ratio and centres it. A measured size of zero skips all of this, and a missing
     * or zero-size drawable returns before the clamp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (!((lastHeight == viewWidth && lastHeight == viewHeight)
                || viewWidth == 0 || viewHeight == 0)) {
            lastHeight = viewHeight;
            lastWidth = viewWidth;
            if (currentZoom == 1.0f) {
                Drawable drawable = getDrawable();
                if (drawable == null || drawable.getIntrinsicWidth() == 0
                        || drawable.getIntrinsicHeight() == 0)
                    return;
                int drawableWidth = drawable.getIntrinsicWidth();
                int drawableHeight = drawable.getIntrinsicHeight();
                float scaleX = (float) viewWidth / drawableWidth;
                float scaleY = (float) viewHeight / drawableHeight;
                // The smaller ratio lets the whole image fit. An 800x600 drawable in a 1080x1920
                // view gives ratios of 1.35 and 3.2, so the scale is 1.35 and the image becomes
                // 1080x810.
                float scale = Math.min(scaleX, scaleY);
                matrix.setScale(scale, scale);
                float redundantYSpace = viewHeight
                        - (scale * drawableHeight);
                float redundantXSpace = viewWidth
                        - (scale * drawableWidth);
                // Half of the spare space goes on each side: in that example (1920 − 810) / 2 =
                // 555 px above and below, and none at the sides.
                redundantYSpace /= 2;
                redundantXSpace /= 2;
                matrix.postTranslate(redundantXSpace, redundantYSpace);
                // The fitted size becomes the content size, 1080 by 810 in that example.
                contentWidth = viewWidth - 2 * redundantXSpace;
                contentHeight = viewHeight - 2 * redundantYSpace;
                this.setImageMatrix(matrix);
            }
            // Also runs when the image is zoomed, so a size change cannot leave a gap at an edge.
            clampTranslation();
        }
    }

    /**
     * The touch listener returns true on its own, so returning false here does not stop later
     * events.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    /**
     * While not zoomed, a right-to-left fling moves to the next photo and a left-to-right fling to
     * the previous one, but only when the new index stays inside AppConfig.photos; at either end
     * the fling does nothing. Storage's current photo is set before showCurrentPhoto reads it, and
     * any exception is logged with the fling still reported as handled.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            if(AppConfig.isZoomed == false) {
                // Direction comes only from comparing the raw start and end x; velocity plays no
                // part, and equal x values change nothing.
                if (e1.getRawX() > e2.getRawX() && currentIndex + 1 < AppConfig.photos.size()) {
                    currentIndex = currentIndex + 1;
                    activity.storage.setCurrentPhoto(AppConfig.photos.get(currentIndex));
                    showCurrentPhoto();
                } else if (e1.getRawX() < e2.getRawX() && currentIndex - 1 >= 0) {
                    currentIndex = currentIndex - 1;
                    activity.storage.setCurrentPhoto(AppConfig.photos.get(currentIndex));
                    showCurrentPhoto();
                }
            }
        }catch(Exception ex){HomeBaseActivity.logError(ex);
        }
        return true;
    }

    /**
     * Shows storage's current photo. It drops any zoom, shuts down the old presenter, and starts a
     * new BitmapLoader that loads the image URL into this view at the activity's unscaled screen
     * size. It then refills the text views and the like icon. A failure at any step is logged, and
     * the steps after it do not run.
     */
    private void showCurrentPhoto() {
        try {
            if (AppConfig.isZoomed) {
                resetZoom();
            }
            if(activity.storage.getPhotoPresenter() != null){
                // The old loader is shut down before the new one replaces it in storage.
                activity.storage.getPhotoPresenter().shutdown();
            }
            activity.storage.setPhotoPresenter(new BitmapLoader(activity));
            activity.storage.getPhotoPresenter().loadImage(activity, activity.storage.getCurrentPhoto().getImageUrl(), this, activity.toUnscaledWidth(AppConfig.screenWidth), activity.toUnscaledHeight(AppConfig.screenHeight));

            captionView.setText(activity.storage.getCurrentPhoto().getCaption());
            userNameView.setText(activity.storage.getCurrentPhoto().getUploaderName());
            likeCountView.setText(activity.storage.getCurrentPhoto().getLikeCount());
            commentCountView.setText(activity.storage.getCurrentPhoto().getCommentCount());
            // like_hover is shown for a favourite photo, and like otherwise.
            likeButton.setBackgroundResource(activity.storage.getCurrentPhoto().isFavorite() ? R.drawable.like_hover : R.drawable.like);
        } catch (Exception ex) {HomeBaseActivity.logError(ex);
        }
    }

    /**
     * Scales the matrix by minZoom divided by the current zoom about the view centre, so from zoom
     * 2.5 it scales by 0.4. It also clears the zoom flag and lets the parent intercept again, and
     * fitToView then rebuilds the fitted, centred matrix because currentZoom is now 1.0f.
     */
    private void resetZoom() {
        this.setImageMatrix(matrix);
        invalidate();
        float origScale = currentZoom;
        currentZoom = minZoom;
        float scaleFactor;
        getParent().requestDisallowInterceptTouchEvent(false);
        currentZoom = minZoom;
        scaleFactor = minZoom / origScale;
        AppConfig.isZoomed = false;
        if (contentWidth * currentZoom <= viewWidth || contentHeight * currentZoom <= viewHeight)
            matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
        else
            matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
        clampTranslation();
        fitToView();
    }

    /**
     * Does the same fit as onMeasure using the stored view size, but without checking for a size
     * change. With no usable drawable it returns without clamping.
     */
    private void fitToView() {
        lastWidth = viewWidth;
        lastHeight = viewHeight;
        if (currentZoom == 1.0f) {
            Drawable drawable = getDrawable();
            if (drawable == null || drawable.getIntrinsicWidth() == 0
                    || drawable.getIntrinsicHeight() == 0)
                return;

            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();

            float scaleX = (float) viewWidth / drawableWidth;
            float scaleY = (float) viewHeight / drawableHeight;
            float scale = Math.min(scaleX, scaleY);
            matrix.setScale(scale, scale);

            float redundantYSpace = viewHeight
                    - (scale * drawableHeight);
            float redundantXSpace = viewWidth
                    - (scale * drawableWidth);
            redundantYSpace /= 2;
            redundantXSpace /= 2;
            matrix.postTranslate(redundantXSpace, redundantYSpace);
            contentWidth = viewWidth - 2 * redundantXSpace;
            contentHeight = viewHeight - 2 * redundantYSpace;
            this.setImageMatrix(matrix);
        }
        clampTranslation();
    }

    /**
     * The remaining gesture callbacks do nothing; onScroll and onSingleTapUp return false and
     * consume nothing.
     */
    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }
}
