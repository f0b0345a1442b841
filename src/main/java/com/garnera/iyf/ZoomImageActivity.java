/*
 * Shows one article image full screen in a zoomable view with its caption and a share action.
 * onCreate reads the image index from the pos extra; onPostStart creates the zoom view and a
 * BitmapLoader kept in storage, then setupImage sizes the controls and loads the image at that
 * index from storage's article image list. Rotation or a locale change rebuilds the same screen,
 * while a restart keeps the existing view instead of creating a new one. Sharing writes the shown
 * bitmap to the media store and offers it with the caption through a chooser.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnera.config.TrackingIds;
import com.garnera.config.AppConfig;
import com.garnera.model.BitmapLoader;
import com.garnera.model.TouchImageView;
import com.garnera.tables.Article_Images_Table;

import java.util.Locale;

public class ZoomImageActivity extends HomeBaseActivity{

    /**
     * Index into storage.getArticleImages(); 0 when the pos extra is missing.
     */
    int position;

    /**
     * Created in onPostStart and reused on every rebuild.
     */
    private TouchImageView imageView = null;     // Add the touchImageView in this.
    private BitmapDrawable bitmapDrawable;
    /**
     * Cleared by onRestart so returning to the screen keeps the current view instead of building a
     * new one.
     */
    private boolean shouldRefresh = true;


    /**
     * This method is called first when activity is called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayouts(R.layout.sliding_menu, R.layout.zoom_image);
        setSlideDuration(300L);
        setMenuMode(MENU_LEFT);
        super.onCreate(savedInstanceState);
        updateScreenMetrics();
        // Now use Extras
        position = getIntent().getIntExtra("pos", 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Resources res = getResources();

        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Keeps the user's chosen language after the configuration changes.
        conf.locale = new Locale(sessionManager.getLanguage());
        res.updateConfiguration(conf, dm);

        handleLowMemory();
        updateScreenMetrics();
        // Screen size may have changed, so every control is resized and the image loaded again.
        setupImage();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hook called by the base activity to build the screen.
     */
    @Override
    public void onPostStart() {
        handleLowMemory();
        if (shouldRefresh) {
            imageView = new TouchImageView(this);
            // The loader is kept in storage, where setupImage reads it.
            storage.setPhotoPresenter(new BitmapLoader(this));

            setupImage();
        }
    }

    private void setupImage(){
        // Runs on the UI thread; the Thread object serves only as a Runnable and is not started.
        runOnUiThread(new Thread() {
            public void run() {
                try{

                    setPosition(position);
                    // Add cross button
                    LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    closeParams.setMargins(0, 5, 5, 0);
                    ImageView closeImage = findViewById(R.id.img_close);
                    closeImage.setLayoutParams(closeParams);
                    // The scaled size set here overrides the WRAP_CONTENT of the params above.
                    closeImage.getLayoutParams().width = toScaledWidth(25);
                    closeImage.getLayoutParams().height = toScaledWidth(25);

                    // Add share button
                    LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    shareParams.setMargins(0, 5, 15, 0);
                    ImageView shareImage = findViewById(R.id.txtShareButton);
                    shareImage.setLayoutParams(shareParams);
                    shareImage.getLayoutParams().width = toScaledWidth(25);
                    shareImage.getLayoutParams().height = toScaledWidth(25);
                    // Share taps go to onClick.
                    shareImage.setOnClickListener(ZoomImageActivity.this);

                    // Full Screen in touchable layout
                    LinearLayout imageLayout = findViewById(R.id.image);
                    imageLayout.getLayoutParams().width = AppConfig.screenWidth;
                    imageLayout.getLayoutParams().height = AppConfig.screenHeight;
                    // set linear parameter for image add
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(imageParams);
                    // Removing first matters on rebuilds, since addView rejects a view that
                    // already has a parent.
                    imageLayout.removeView(imageView);
                    imageLayout.addView(imageView);

                    // Load the image into the zoomable view.
                    storage.getPhotoPresenter()
                            .loadImage(
                                    ZoomImageActivity.this,
                                    storage.getArticleImages().get(position).getImageUrl(),
                                    imageView, toUnscaledWidth(AppConfig.screenWidth), toUnscaledHeight(AppConfig.screenHeight));
                    // Set the maximum limit till which the user can zoom
                    imageView.setMaxZoom(30f);

                    // Add caption
                    TextView captionView = findViewById(R.id.caption);
                    captionView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    captionView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    // Caption comes from the same list entry as the image; an index outside the
                    // list throws and is only logged.
                    captionView.setText(storage.getArticleImages().get(position).getCaption());
                    captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));

                }catch (Exception e){
                    HomeBaseActivity.logError(e);
                }
            }
        });
    }

    /*
     * Closes the activity.
     */
    public void goToClose(View v) {
        // Closes the screen; the view argument is not used.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtShareButton:
                logSelectContent(TrackingIds.ScreenName.ZoomImageActivity.name(), TrackingIds.ClickEvent.ZOOM_IMAGE_SHARE_BUTTON_PRESS.name());
                TextView captionView = findViewById(R.id.caption);
                // A view that holds no bitmap yet has nothing to share.
                if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
                    break;
                }
                bitmapDrawable = (BitmapDrawable) imageView.getDrawable();


                // Saves a copy of the displayed bitmap to the media store and gets its content URI
                // as a string; a null result ends the share with no message.
                String path = MediaStore.Images.Media.insertImage(
                        getContentResolver(), bitmapDrawable.getBitmap(), "title", null);
                if (path == null) {
                    break;
                }

                // Offers the image and caption through the app chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                shareIntent.putExtra(Intent.EXTRA_TEXT, captionView.getText().toString());
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                startActivity(Intent.createChooser(shareIntent,
                        getResources().getString(R.string.select_app)));
                break;

            default:
                break;
        }
    }

    /**
     * To stop running page refresh when switch out and again come in the app.
     */
    @Override
    protected void onRestart() {
        // Set before super.onRestart so later onPostStart calls skip creating a new view.
        shouldRefresh = false;
        super.onRestart();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public TextView getCaptionView() {
        // Looks the view up on every call.
        return findViewById(R.id.caption);
    }

    /**
     * When user press hard key event then this method will call.
     * @see com.garnera.iyf.HomeBaseActivity#onKeyUnhandled(int, android.view.KeyEvent)
     */
    @Override
    public void onKeyUnhandled(int keyCode, KeyEvent event) {
        // Back closes the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
    }

}
