/*
 * Loads images from URLs into ImageViews on a fixed pool of 15 worker threads, with one disk file
 * per URL and an in-memory map of weak references to finished bitmaps. A loadImage call records
 * the URL as the latest one for its view. It then either shows a cached bitmap at once, or shows a
 * spinning placeholder and submits a DownloadTask. The worker reads or downloads the file, decodes
 * it with a sample size and posts a DisplayTask to the main thread, which drops the result if the
 * view has since been given another URL. The size and shape flags are fields shared by all
 * requests, so a task decodes and shapes its image with whatever values the most recent loadImage
 * call set.
 */
package com.garnera.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.garnera.config.StreamUtils;
import com.garnera.iyf.HomeBaseActivity;
import com.garnera.iyf.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * BitmapLoader lazily loads a network image into an imageview, using a threadpool of LoadRequest
 * Caches the image as a file in the disk, and loads subsequent times from the disk
 * If a cached image is available in the memory , loads the image from the memory
 */

public class BitmapLoader {

    /**
     * Turns on bitmap filtering for the canvas that roundBitmap draws on.
     */
    private static PaintFlagsDrawFilter drawFilter =
            new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    public Integer maxSize = 100;
    /**
     * Target size in unscaled units, converted with activity.toScaledWidth before use; the decode
     * methods replace a width of 0 with 256 and leave it stored.
     */
    public Integer width = 0, height = 0;
    /**
     * Flags that choose the branch in showBitmap; every loadImage call overwrites them, and
     * pending tasks read them at decode and display time.
     */
    public boolean circular = false;
    public boolean keepAspect = true;
    public boolean showThumbnail = false, showNoPhoto = false, keepOriginalSize = false;
    DiskCache diskCache;
    ExecutorService executor;
    /**
     * Maps each view to the URL of its most recent request; isStale compares against this on both
     * the worker and the main thread.
     */
    private Map<ImageView, String> viewUrls = null;
    /**
     * Memory cache keyed by URL, holding bitmaps only weakly, so a lookup must check both the
     * entry and its referent.
     */
    private WeakHashMap<String, WeakReference<Bitmap>> bitmapCache = null;
    /**
     * Bound to the looper of the thread that constructs the loader; DisplayTask touches views, so
     * construction must happen on the main thread.
     */
    Handler mainHandler = new Handler();
    private HomeBaseActivity activity = null;
    final int tempImageRes = R.drawable.temp_img, noPhotoRes = R.drawable.no_photo, loadingRes = R.drawable.loading2;
    /**
     * Only the most recent spinner and its view are tracked, so resetImageView and shutdown can
     * stop just that one.
     */
    private RotateAnimation spinAnimation = null;
    private ImageView animatedView = null;


    public BitmapLoader(HomeBaseActivity activity) {

        this.activity = activity;

        diskCache = new DiskCache(activity);
        // Up to 15 downloads run at once; further submissions wait in the pool's queue.
        executor = Executors.newFixedThreadPool(15);
        // Synchronized: the UI thread puts entries while download threads read them.
        viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
        // Read in loadImage and written in showBitmap, both on the main thread, so this map is not
        // wrapped in a synchronized view.
        bitmapCache = new WeakHashMap<String, WeakReference<Bitmap>>();
        keepOriginalSize = false;
    }

    /**
     * Makes a bitmap of the scaled target size, with both sides converted by toScaledWidth and
     * corners of radius 10. The source is drawn unscaled from its top-left area, so it should
     * already be the target size, as showBitmap makes it.
     */
    public Bitmap roundBitmap(Bitmap bitmap) {
        Bitmap outputBitmap = Bitmap.createBitmap(activity.toScaledWidth(width), activity.toScaledWidth(height), Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        outputBitmap.hasAlpha();

        Canvas canvas = new Canvas(outputBitmap);
        canvas.setDrawFilter(drawFilter);

        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, activity.toScaledWidth(width), activity.toScaledWidth(height));
        final RectF rectF = new RectF(rect);


        paint.setAntiAlias(true);
        // Starts from fully transparent pixels so the corners outside the rounded rectangle stay
        // empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rectF, 10, 10, paint);

        // SRC_IN keeps source pixels only where the white rounded rectangle was drawn, cutting the
        // image to that shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return outputBitmap;
    }

    /**
     * Full-option load that keeps the crop branch in showBitmap through keepAspect and allows
     * downsampling in decodeFile. On a cache miss it queues a download and, unless showThumbnail
     * is set, shows the loading drawable with a spinner; thumbnails keep the view's current image
     * while loading.
     */
    public void loadImage(Context context, String url, ImageView imageView, Integer width, Integer height,
                          boolean showNoPhoto, boolean circular, boolean showThumbnail) {

        this.showNoPhoto = showNoPhoto;
        this.circular = circular;
        this.showThumbnail = showThumbnail;
        keepAspect = true;
        keepOriginalSize = false;
        this.width = width;
        this.height = height;

        // Recording the URL first, cache hit or not, makes the newest request for a view win; an
        // earlier request for the same view becomes stale.
        viewUrls.put(imageView, url);
        // Both the entry and its weak referent are checked because the bitmap may have been
        // collected while the key remains.
        if (bitmapCache.get(url) == null || bitmapCache.get(url).get() == null) {

            submitLoad(url, imageView);

            if (this.showThumbnail)
                ;
            else {
                imageView.setImageResource(loadingRes);
                startSpinner(imageView);
            }

        } else {

            // Clears any spinner left on this view from an earlier request before showing the
            // cached bitmap.
            imageView.setAnimation(null);
            imageView.setImageBitmap(bitmapCache.get(url).get());
        }
    }

    /**
     * Plain load: clears the shaping flags and sets keepOriginalSize, so decodeFile skips
     * downsampling and showBitmap shows the bitmap as decoded, unless an OutOfMemoryError during
     * decoding turns keepOriginalSize off. The view is reset first, stopping the tracked spinner
     * and restoring its layout to the target size.
     */
    public void loadImage(Context context, String url, ImageView imageView, Integer width, Integer height) {

        showNoPhoto = false;
        circular = false;
        showThumbnail = false;
        keepAspect = false;
        keepOriginalSize = true;
        this.width = width;
        this.height = height;

        resetImageView(imageView, false);

        viewUrls.put(imageView, url);
        if (bitmapCache.get(url) == null || bitmapCache.get(url).get() == null) {

            submitLoad(url, imageView);
            imageView.setImageResource(loadingRes);
            startSpinner(imageView);

        } else {

            imageView.setImageBitmap(bitmapCache.get(url).get());
        }
    }


    /**
     * Spins the view around its centre at a linear rate and caps each side of its layout at 128
     * before scaling; for example, a 300 by 90 target gives a 128 by 90 spinner.
     */
    public void startSpinner(ImageView imageView) {

        animatedView = imageView;

        spinAnimation = new RotateAnimation(0, 1432,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setDuration(10000);

        imageView.getLayoutParams().height = activity.toScaledWidth(height > 128 ? 128 : height);
        imageView.getLayoutParams().width = activity.toScaledWidth(width > 128 ? 128 : width);
        imageView.setAnimation(spinAnimation);
        imageView.startAnimation(spinAnimation);
    }

    /**
     * Stops the tracked spinner, detaches any animation from the view and restores its layout to
     * the scaled width and height. With show set, it also puts up the no-photo image, leaves a
     * thumbnail alone, or otherwise shows the temporary image. Exceptions, such as a view without
     * layout params, are logged rather than thrown.
     */
    private void resetImageView(ImageView imageView, boolean show) {
        try {
            if (spinAnimation != null) {
                spinAnimation.cancel();
                spinAnimation = null;
            }

            if (imageView != null) {

                imageView.setAnimation(null);

                imageView.getLayoutParams().height = activity.toScaledWidth(height);
                imageView.getLayoutParams().width = activity.toScaledWidth(width);

                if (!show)
                    return;

                if (showThumbnail || showNoPhoto) {

                    if (showNoPhoto && !showThumbnail) {
                        imageView.setImageResource(noPhotoRes);
                    }

                    // for showing thumbnail do nothing
                    // already it is set to show thumbnail

                } else {
                    imageView.setImageResource(tempImageRes);
                }

            }

        } catch (Exception exception) {
            HomeBaseActivity.logError(exception);
        }
    }

    /**
     * Only the queueing happens on the caller's thread; the staleness check and the download run
     * on a pool thread.
     */
    private void submitLoad(String url, ImageView view) {
        executor.submit(new DownloadTask(new LoadRequest(url, view)));
    }

    /**
     * Stops the pool from taking new tasks; tasks already queued still run and still post their
     * results to the handler.
     */
    public void shutdown() {
        if (executor != null)
            executor.shutdown();

        if (spinAnimation != null) {

            spinAnimation.cancel();
            spinAnimation = null;
        }

        if (animatedView != null) {

            animatedView.setAnimation(null);
            animatedView = null;
        }
    }

    /**
     * Runs on a pool thread. A cache file that exists and decodes is used as is. Otherwise the URL
     * is fetched, following redirects with 30 second connect and read limits, written over the
     * cache file and decoded from there. Any failure, including a null cache file or a network
     * error, is logged and gives null.
     */
    public Bitmap downloadBitmap(final String url) {
        Bitmap result = null;
        File cacheFile = diskCache.fileFor(url);
        if (cacheFile != null && cacheFile.isFile()) {
            result = decodeFile(cacheFile);
            if (result != null) {
                return result;
            }
        }

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            InputStream inputStream = connection.getInputStream();
            OutputStream outputStream = new FileOutputStream(cacheFile);
            // The bytes are saved to disk before decoding, so a later request for this URL can
            // skip the network even after the bitmap leaves memory.
            StreamUtils.copyStream(inputStream, outputStream);
            outputStream.close();
            connection.disconnect();

            result = decodeFile(cacheFile);

        } catch (Exception ex) {
            HomeBaseActivity.logError(ex);
            result = null;
        }

        return result;
    }


    /**
     * Decodes in two passes: bounds only, then pixels with a power-of-two sample size. Unless
     * keepOriginalSize is set, the limit is 256 when twice the scaled width is under 256 and 512
     * otherwise, and the longer side is halved while its half stays at or above that limit. For
     * example, a scaled width of 200 gives a limit of 512, and a 3000 by 2000 image halves to 1500
     * then 750, so the sample size is 4. An OutOfMemoryError retries through decodeFileLarge.
     */
    public Bitmap decodeFile(File file) {
        Bitmap bitmap = null;
        try {
            //Decode image size
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;

            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            boundsStream.close();

            if (width == 0)
                width = 256;

            int scale = 1;
            if (!keepOriginalSize) {
                int sizeLimit = activity.toScaledWidth(width) * 2 < 256 ? 256 : 512;

                int longerSide = boundsOptions.outWidth;
                int imageHeight = boundsOptions.outHeight;

                scale = 1;

                if (longerSide <= imageHeight)
                    longerSide = imageHeight;

                while (1 == 1) {
                    if (longerSide / 2 < sizeLimit)
                        break;
                    longerSide /= 2;
                    scale *= 2;
                }
            }

            //Decode with inSampleSize
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scale;

            FileInputStream sampleStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(sampleStream, null, sampleOptions);
            sampleStream.close();

        } catch (OutOfMemoryError oome) {

            // Turning keepOriginalSize off makes showBitmap resize the result instead of showing
            // it as decoded.
            keepOriginalSize = false;
            bitmap = decodeFileLarge(file);

        } catch (Exception exception) {
            HomeBaseActivity.logError(exception);
        }
        return bitmap;
    }

    /**
     * First fallback, using the same two-pass decode with a fixed limit of 512 whatever the target
     * width; another OutOfMemoryError falls back to decodeFileSmall.
     */
    public Bitmap decodeFileLarge(File file) {

        Bitmap bitmap = null;

        try {

            //Decode image size
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;

            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            boundsStream.close();

            if (width == 0)
                width = 256;

            int sizeLimit = 512;

            int longerSide = boundsOptions.outWidth;
            int imageHeight = boundsOptions.outHeight;

            int scale = 1;

            if (longerSide <= imageHeight)
                longerSide = imageHeight;

            // For example, a 4000-pixel longer side halves to 2000 then 1000 and stops, because
            // 500 is under 512, giving a sample size of 4.
            while (1 == 1) {
                if (longerSide / 2 < sizeLimit)
                    break;
                longerSide /= 2;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scale;

            FileInputStream sampleStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(sampleStream, null, sampleOptions);
            sampleStream.close();

        } catch (OutOfMemoryError oome) {

            keepOriginalSize = false;
            bitmap = decodeFileSmall(file);

        } catch (Exception exception) {
            HomeBaseActivity.logError(exception);
        }
        return bitmap;
    }



    /**
     * Last fallback, with a limit of 128: a 4000-pixel side is sampled by 16 down to about 250. If
     * this also runs out of memory, the result is null and no further fallback is tried.
     */
    public Bitmap decodeFileSmall(File file) {

        Bitmap bitmap = null;

        try {

            //Decode image size
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;

            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            boundsStream.close();

            if (width == 0)
                width = 256;

            int sizeLimit = 128;

            int longerSide = boundsOptions.outWidth;
            int imageHeight = boundsOptions.outHeight;

            int scale = 1;

            if (longerSide <= imageHeight)
                longerSide = imageHeight;

            while (1 == 1) {
                if (longerSide / 2 < sizeLimit)
                    break;
                longerSide /= 2;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scale;

            FileInputStream sampleStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(sampleStream, null, sampleOptions);
            sampleStream.close();

        } catch (OutOfMemoryError oome) {
            keepOriginalSize = false;

        } catch (Exception exception) {
            HomeBaseActivity.logError(exception);
        }
        return bitmap;
    }


    /**
     * True while a tracked spinner exists and has not ended; resetImageView and shutdown clear it,
     * which makes this false.
     */
    public boolean isAnimating() {
        return spinAnimation != null && spinAnimation.hasEnded() != true;
    }

    /**
     * Skips the download when the view already wants another URL, and otherwise hands the result,
     * possibly null, to the main thread because views may only be touched there.
     */
    class DownloadTask implements Runnable {
        LoadRequest request = null;

        DownloadTask(LoadRequest req) {
            request = req;
        }

        @Override
        public void run() {
            try {

                if (isStale(request))
                    return;

                Bitmap bitmap = downloadBitmap(request.url);
                mainHandler.post(new DisplayTask(bitmap, request));

            } catch (Exception exception) {
                HomeBaseActivity.logError(exception);
            }
        }
    }

    /**
     * A request is stale when its view has no recorded URL, or when a later loadImage call
     * recorded a different one.
     */
    boolean isStale(LoadRequest request) {
        String latestUrl = viewUrls.get(request.view);
        return latestUrl == null || !latestUrl.equals(request.url);
    }

    /**
     * Runs on the main thread; the spinner is stopped and the layout restored before the staleness
     * check, so this happens even when the result is then dropped.
     */
    class DisplayTask implements Runnable {
        Bitmap bitmap = null;
        LoadRequest target = null;

        public DisplayTask(Bitmap b, LoadRequest request) {
            bitmap = b;
            target = request;
        }

        @Override
        public void run() {

            try {

                resetImageView(target.view, false);

                if (isStale(target))
                    return;

                // A null bitmap means both the disk and the network failed; the placeholder is
                // then chosen as in resetImageView with show set.
                if (bitmap != null) {
                    try {
                        showBitmap(bitmap, target);

                    } catch (OutOfMemoryError oom) {
                        oom.printStackTrace();
                    }

                } else {

                    if (showThumbnail || showNoPhoto) {

                        if (showNoPhoto && !showThumbnail) {
                            target.view.setImageResource(noPhotoRes);
                        }

                        // for showing thumbnail do nothing
                        // already it is set to show thumbnail

                    } else {
                        target.view.setImageResource(tempImageRes);
                    }
                }

            } catch (Exception exception) {
                // Any other failure falls back to the same placeholder choice as a null bitmap.
                resetImageView(target.view, true);
                HomeBaseActivity.logError(exception);
            }
        }
    }

    /**
     * Shapes the decoded bitmap for its view and caches the shaped result, not the decoded one,
     * under the request URL. If circular, showThumbnail, showNoPhoto or keepAspect is set,
     * thumbnails are stretched to the target and all other images are centre-cropped to its aspect
     * ratio, scaled and optionally rounded. With none set, the bitmap is kept as decoded or fitted
     * to the target width when landscape and the target height when portrait or square.
     */
    public void showBitmap(Bitmap bitmap, LoadRequest request) {

        ImageView imageView = request.view;
        resetImageView(imageView, false);

        if (circular || showThumbnail || showNoPhoto || keepAspect) {
            if (showThumbnail) {
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        activity.toScaledWidth(width),
                        activity.toScaledWidth(height), true);

                imageView.setImageBitmap(bitmap);
                bitmapCache.put(request.url, new WeakReference<Bitmap>(bitmap));

                imageView.setVisibility(View.VISIBLE);

            } else {
                // For example, a 200 by 100 target on a 600 by 250 bitmap gets a 498 by 249 crop,
                // offset 51 from the left and 0 from the top, then scaled to 200 by 100.
                int[] cropSize = calculateSize(activity.toScaledWidth(width), activity.toScaledWidth(height), bitmap.getWidth(), bitmap.getHeight());
                int cropLeft = (bitmap.getWidth() - cropSize[0]) / 2;
                int cropTop = (bitmap.getHeight() - cropSize[1]) / 2;

                bitmap = Bitmap.createBitmap(bitmap, cropLeft, cropTop, cropSize[0], cropSize[1]);
                bitmap = Bitmap.createScaledBitmap(bitmap, activity.toScaledWidth(width),
                        activity.toScaledWidth(height), true);

                roundBitmap(bitmap);

                if (circular) {
                    // Rounding comes after scaling because roundBitmap draws the source unscaled
                    // into a canvas of the target size.
                    bitmap = roundBitmap(bitmap);
                }

                imageView.setImageBitmap(bitmap);
                bitmapCache.put(request.url, new WeakReference<Bitmap>(bitmap));
            }

        } else {

            if (keepOriginalSize) {

            } else {
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    // For example, a scaled width of 300 on a 600 by 400 bitmap gives a height of
                    // 300/600*400 = 200, so the result is 300 by 200.
                    float scaledHeight = Math.round((float) activity.toScaledWidth(width) / bitmap.getWidth() * bitmap.getHeight());
                    bitmap = Bitmap.createScaledBitmap(bitmap,
                            activity.toScaledWidth(width),
                            (int) scaledHeight,
                            true);
                } else {
                    float scaledWidth = Math.round((float) activity.toScaledWidth(height) / bitmap.getHeight() * bitmap.getWidth());
                    bitmap = Bitmap.createScaledBitmap(bitmap,
                            (int) scaledWidth,
                            activity.toScaledWidth(height),
                            true);
                }
            }

            imageView.setImageBitmap(bitmap);
            bitmapCache.put(request.url, new WeakReference<Bitmap>(bitmap));
        }
    }

    /**
     * Returns the crop, width then height, with the frame's aspect ratio that fits inside the
     * image. It steps the shorter side by one pixel and derives the longer side from the ratio,
     * truncated. For example, with a 200 by 100 frame on a 600 by 250 image, the height steps up
     * from 101 and stops at 250, and the last fitting step gives 498 by 249. If even the first
     * step does not fit, the result stays 1 by 1.
     */
    private int[] calculateSize(int frameWidth, int frameHeight, int imageWidth, int imageHeight) {
        int cropWidth, cropHeight;

        if (frameWidth < imageWidth && frameHeight < imageHeight) {
            // grow the crop with the frame's aspect ratio and keep the last size that still fits
            cropHeight = 1;
            cropWidth = 1;
            int nextHeight = frameHeight;
            int nextWidth = frameWidth;

            while (true) {
                if (frameWidth > frameHeight) {
                    nextHeight++;
                    float ratio = ((float) frameWidth / frameHeight);
                    nextWidth = (int) (ratio * nextHeight);
                } else {
                    nextWidth++;
                    float ratio = ((float) frameHeight / frameWidth);
                    nextHeight = (int) (ratio * nextWidth);
                }

                if (nextWidth >= imageWidth || nextHeight >= imageHeight) {
                    break;
                }

                cropHeight = nextHeight;
                cropWidth = nextWidth;
            }
        } else {
            // shrink the crop with the frame's aspect ratio until it fits in the image
            cropHeight = frameHeight;
            cropWidth = frameWidth;

            do {
                if (frameWidth > frameHeight) {
                    cropHeight--;
                    float ratio = ((float) frameWidth / frameHeight);
                    cropWidth = (int) (ratio * cropHeight);
                } else {
                    cropWidth--;
                    float ratio = ((float) frameHeight / frameWidth);
                    cropHeight = (int) (ratio * cropWidth);
                }
            } while (cropWidth > imageWidth || cropHeight > imageHeight);
        }

        return new int[]{
                cropWidth, cropHeight
        };
    }


    /**
     * Pairs a URL with the view it was requested for; the view stays strongly held until the tasks
     * carrying this request finish.
     */
    private class LoadRequest {

        public String url;
        public ImageView view;

        public LoadRequest(String url, ImageView view) {
            this.url = url;
            this.view = view;
        }
    }
}
