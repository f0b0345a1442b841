/*
 * Shows a single photo full screen with pinch zoom, its caption, uploader name, like and comment
 * counts, and share, like and comment buttons, all read from the current photo in shared storage.
 * onPostStart builds the zoom view and image loader, then populateViews sizes and fills every
 * widget on the UI thread; a configuration change reapplies the session language and fills them
 * again. Clicks route through onClick: sharing saves the shown bitmap to the media store and opens
 * a chooser, commenting opens a dialog whose dismissal refreshes the comment count, and liking
 * posts a JSON request on a worker thread and applies a successful reply back on the UI thread.
 */
package com.garnera.iyf;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds;
import com.garnera.adapter.PhotoCommentDialog;
import com.garnera.model.BitmapLoader;
import com.garnera.model.ZoomableImageView;
import com.garnera.net.HttpJsonClient;

import java.util.Locale;

import org.json.JSONObject;

public class PhotoActivity extends HomeBaseActivity {
    /**
     * Never assigned in this class; the zoomable photo lives in photoZoomView instead.
     */
    public ImageView photoImage = null;

    private TextView captionView;
    private TextView likeCountView = null;
    private TextView commentCountView = null;
    private BitmapDrawable shareDrawable = null;
    private ImageView likeIcon = null;
    /**
     * Index passed in the "pos" intent extra, 0 when absent; held here and exposed through
     * getPosition and setPosition.
     */
    int position;
    /**
     * Created in onPostStart; populateViews, onClick and the share path all use it, so before
     * onPostStart runs they would hit a null.
     */
    private ZoomableImageView photoZoomView = null;
    /**
     * Cleared by onRestart so a return from the stopped state keeps the existing views instead of
     * rebuilding the zoom view and loading the image again.
     */
    private boolean shouldReload = true;
    private PhotoCommentDialog commentDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The two layouts are handed to the base class before its onCreate runs.
        setLayouts(R.layout.sliding_menu, R.layout.photo2);
        super.onCreate(savedInstanceState);
        setSlideDuration(300L);
        setMenuMode(MENU_LEFT);
        updateScreenMetrics();
        position = getIntent().getIntExtra("pos", 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Forces the app's resources back to the language stored in the session, so a system
        // locale change does not switch the texts.
        conf.locale = new Locale(sessionManager.getLanguage());
        res.updateConfiguration(conf, dm);
        handleLowMemory();
        updateScreenMetrics();
        // Rebuilds sizes and texts for the new screen metrics before the base class handles the
        // change.
        populateViews();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {
        shouldReload = false;
        super.onRestart();
    }

    @Override
    public void onPostStart() {
        handleLowMemory();
        if (shouldReload) {
            // Without a current photo there is nothing to show, so the screen closes itself.
            if (storage.getCurrentPhoto() == null) {
                finish();
            } else {
                // A fresh zoom view and loader are made on each reload, and populateViews then
                // attaches and fills them.
                photoZoomView = new ZoomableImageView(this);
                storage.setPhotoPresenter(new BitmapLoader(this));
                populateViews();
            }
        }
    }

    /**
     * Any exception in here, such as a null view or photo, is logged and the rest of the widgets
     * in the sequence stay unfilled.
     */
    private void populateViews() {
        runOnUiThread(new Thread() {
            public void run() {
                try {
                    setPosition(position);
                    LinearLayout imageLayout = findViewById(R.id.image);
                    // The image area is pinned to the cached screen size from AppConfig, which
                    // updateScreenMetrics refreshes.
                    imageLayout.getLayoutParams().width = AppConfig.screenWidth;
                    imageLayout.getLayoutParams().height = AppConfig.screenHeight;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    photoZoomView.setLayoutParams(params);

                    // Removing before adding keeps a repopulate from attaching the zoom view
                    // twice, since addView throws when the view already has a parent.
                    imageLayout.removeView(photoZoomView);
                    imageLayout.addView(photoZoomView);
                    // The loader gets the screen size turned back into unscaled units, so the
                    // image is decoded at a size to fit the screen.
                    storage.getPhotoPresenter().loadImage(PhotoActivity.this, storage.getCurrentPhoto().getImageUrl(), photoZoomView, toUnscaledWidth(AppConfig.screenWidth), toUnscaledHeight(AppConfig.screenHeight));
                    photoZoomView.setMaxZoom(30f);

                    LinearLayout bottomSection = findViewById(R.id.bottomSection);
                    // Paddings, icon sizes and text sizes are given in base units and converted
                    // with the screen scale helpers, so the bar keeps its proportions on any
                    // display.
                    bottomSection.setPadding(toScaledWidth(6), 0, toScaledWidth(6), 0);
                    FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bottomParams.gravity = Gravity.BOTTOM;
                    bottomSection.setLayoutParams(bottomParams);

                    captionView = findViewById(R.id.tvCaption);
                    captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(14));
                    captionView.setTypeface(storage.getFonts().regularTypeface);
                    captionView.setText(storage.getCurrentPhoto().getCaption());

                    LinearLayout likeContainer = findViewById(R.id.llLikeContainer);
                    likeContainer.setPadding(0, 0, toScaledWidth(10), 0);
                    likeContainer.setOnClickListener(PhotoActivity.this);

                    LinearLayout commentContainer = findViewById(R.id.llCommentContainer);
                    commentContainer.setOnClickListener(PhotoActivity.this);
                    commentContainer.setPadding(0, 0, toScaledWidth(10), 0);

                    likeCountView = findViewById(R.id.txt_total_like);
                    likeCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
                    likeCountView.setTypeface(storage.getFonts().regularTypeface);
                    likeCountView.setText(storage.getCurrentPhoto().getLikeCount());

                    likeIcon = findViewById(R.id.iv_like);
                    likeIcon.getLayoutParams().width = toScaledWidth(15);
                    likeIcon.getLayoutParams().height = toScaledWidth(16);
                    // The filled icon marks a photo the user has already liked; handleLikeResponse
                    // repeats this choice after a like succeeds.
                    likeIcon.setBackgroundResource(storage.getCurrentPhoto().isFavorite() ? R.drawable.like_hover : R.drawable.like);

                    ImageView commentIcon = findViewById(R.id.iv_comment);
                    commentIcon.getLayoutParams().width = toScaledWidth(17);
                    commentIcon.getLayoutParams().height = toScaledWidth(15);

                    LinearLayout shareContainer = findViewById(R.id.llShareContainer);
                    shareContainer.setOnClickListener(PhotoActivity.this);
                    shareContainer.setPadding(0, 0, toScaledWidth(10), 0);

                    ImageView shareIcon = findViewById(R.id.iv_share);
                    shareIcon.getLayoutParams().width = toScaledWidth(12);
                    shareIcon.getLayoutParams().height = toScaledWidth(15);

                    commentCountView = findViewById(R.id.txt_total_comment);
                    commentCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
                    commentCountView.setTypeface(storage.getFonts().regularTypeface);
                    commentCountView.setText(storage.getCurrentPhoto().getCommentCount());

                    TextView userNameView = findViewById(R.id.txt_user_name);
                    userNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
                    userNameView.setTypeface(storage.getFonts().regularTypeface);
                    userNameView.setText(storage.getCurrentPhoto().getUploaderName());

                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    @Override
    public void onKeyUnhandled(int keyCode, KeyEvent event) {
        // Only the back key is handled, by closing the screen; other unhandled keys are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llShareContainer:
                logSelectContent(TrackingIds.ScreenName.PhotoActivity.name(), TrackingIds.ClickEvent.PHOTO_STREAM_SHARE_BUTTON_PRESS.name());
                // Until the loader has set a bitmap, such as while the image is still loading, the
                // share button does nothing.
                if (!(photoZoomView.getDrawable() instanceof BitmapDrawable)) {
                    break;
                }
                shareDrawable = (BitmapDrawable) photoZoomView.getDrawable();
                // The bitmap is saved to the shared image store to get a content path other apps
                // can read; a null path means the save failed and the share stops there.
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), shareDrawable.getBitmap(), "title", null);
                if (path == null) {
                    break;
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_TEXT, storage.getCurrentPhoto().getCaption());
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                startActivity(Intent.createChooser(sendIntent, "Select Application"));
                break;
            case R.id.llCommentContainer:
                commentDialog = new PhotoCommentDialog(PhotoActivity.this);
                // When the dialog closes, the comment count is reread from storage so changes made
                // in the dialog appear.
                commentDialog.setDismissListener(new PhotoCommentDialog.DismissListener() {
                    @Override
                    public void onDialogDismissed() {
                        refreshCommentCount();
                    }
                });
                commentDialog.show();
                break;
            case R.id.llLikeContainer:
                // Only a photo not yet liked sends a request; tapping an already liked photo does
                // nothing, as there is no unlike path.
                if (!storage.getCurrentPhoto().isFavorite()) {
                    likePhoto();
                }
                break;
        }
    }

    /**
     * Runs the network call off the UI thread; the loading indicator shown at the start is hidden
     * on every path, whether success, three null replies or an exception.
     */
    private void likePhoto() {
        new Thread() {
            public void run() {
                int tryCount = 0;
                try {
                    showLoading();
                    JSONObject likeRequest = new JSONObject();
                    likeRequest.put("ver", AppConfig.versionName);
                    likeRequest.put("action", "insrtLike");
                    likeRequest.put("dev", "AP");
                    likeRequest.put("username", sessionManager.getUsername());
                    likeRequest.put("password", sessionManager.getPassword());
                    likeRequest.put("pid", storage.getCurrentPhoto().getId());
                    likeRequest.put("membrid", sessionManager.getMemberId());
                    JSONObject response;
                    // retry the request up to three times until a response arrives
                    do {
                        getString(R.string.app_name).replace(" ", "_");
                        response = HttpJsonClient.postJson(false, AppConfig.baseUrl, likeRequest);
                    } while (++tryCount < 3 && response == null);

                    if (response != null) {
                        handleLikeResponse(response);
                    } else {
                        hideLoading();
                    }
                } catch (Exception e) {
                    hideLoading();
                    logError(e);
                }
            }
        }.start();
    }

    private void handleLikeResponse(final JSONObject response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // optString gives an empty string for a missing "check" key, so a malformed reply
                // fails the test instead of throwing and just hides the loading indicator.
                if (response.optString("check").equalsIgnoreCase("Success")) {
                    storage.getCurrentPhoto().setFavorite("1");
                    // The like count is taken from the server's reply rather than incremented
                    // locally.
                    storage.getCurrentPhoto().setLikeCount(response.optString("count"));
                    // Writes the updated photo back to storage, so other screens that read it see
                    // the new like state.
                    storage.setCurrentPhoto(storage.getCurrentPhoto());
                    likeCountView.setText(storage.getCurrentPhoto().getLikeCount());
                    likeIcon.setBackgroundResource(storage.getCurrentPhoto().isFavorite() ? R.drawable.like_hover : R.drawable.like);
                }
                hideLoading();
            }
        });
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Runs on the UI thread because the dismiss callback may not, and TextView updates must happen
     * there.
     */
    private void refreshCommentCount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commentCountView.setText(storage.getCurrentPhoto().getCommentCount());
            }
        });
    }

    /**
     * These getters look the view up again on each call instead of returning the cached fields, so
     * they also work before populateViews has run.
     */
    public TextView getCaptionView() {
        return findViewById(R.id.tvCaption);
    }

    public TextView getUserNameView() {
        return findViewById(R.id.txt_user_name);
    }

    public TextView getCommentCountView() {
        return findViewById(R.id.txt_total_comment);
    }

    public TextView getLikeCountView() {
        return findViewById(R.id.txt_total_like);
    }

    public ImageView getLikeIconView() {
        return findViewById(R.id.iv_like);
    }
}
