package com.garnera.iyf;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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

    int position;

    private TouchImageView imageView = null;     // Add the touchImageView in this.
    private BitmapDrawable bitmapDrawable;
    private boolean shouldRefresh = true;


    /**
     * This method is called first when activity is called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayouts(R.layout.sliding_menu, R.layout.zoom_image);
        setSlideDuration(300L);
        setMenuMode(2);
        super.onCreate(savedInstanceState);
        updateScreenMetrics();
        // Now use Extras
        Intent launchingIntent = getIntent();
        position = launchingIntent.getIntExtra("pos", 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Resources res = getResources();

        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(sessionManager.getLanguage());
        res.updateConfiguration(conf, dm);

        handleLowMemory();
        updateScreenMetrics();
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
            storage.setPhotoPresenter(new BitmapLoader(this));

            setupImage();
        }
    }

    private void setupImage(){
        runOnUiThread(new Thread() {
            public void run() {
                try{

                    setPosition(position);
                    // Add cross button
                    LinearLayout.LayoutParams close_img_param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    close_img_param.setMargins(0, 5, 5, 0);
                    ImageView close_image = (ImageView) findViewById(R.id.img_close);
                    close_image.setLayoutParams(close_img_param);
                    close_image.getLayoutParams().width = toScaledWidth(25);
                    close_image.getLayoutParams().height = toScaledWidth(25);

                    // Add share button
                    LinearLayout.LayoutParams share_img_param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    share_img_param.setMargins(0, 5, 15, 0);
                    ImageView share_image = (ImageView) findViewById(R.id.txtShareButton);
                    share_image.setLayoutParams(share_img_param);
                    share_image.getLayoutParams().width = toScaledWidth(25);
                    share_image.getLayoutParams().height = toScaledWidth(25);
                    share_image.setOnClickListener(ZoomImageActivity.this);

                    // Full Screen in touchable layout
                    LinearLayout image_linear_layout = (LinearLayout) findViewById(R.id.image);
                    image_linear_layout.getLayoutParams().width = AppConfig.screenWidth;
                    image_linear_layout.getLayoutParams().height = AppConfig.screenHeight;
                    // set linear parameter for image add
                    LinearLayout.LayoutParams imagelayoutparams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(imagelayoutparams);
                    image_linear_layout.removeView(imageView);
                    image_linear_layout.addView(imageView);

                    // Load the image into the zoomable view.
                    storage.getPhotoPresenter()
                            .loadImage(
                                    ZoomImageActivity.this,
                                    ((Article_Images_Table) storage.getArticleImages().get(position)).getImageUrl(),
                                    imageView, toUnscaledWidth(AppConfig.screenWidth), toUnscaledHeight(AppConfig.screenHeight));
                    // Set the maximum limit till which the user can zoom
                    imageView.setMaxZoom(30f);

                    // Add caption
                    TextView tv_head = (TextView) findViewById(R.id.caption);
                    tv_head.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    tv_head.setGravity(81);
                    tv_head.setText(((Article_Images_Table) storage.getArticleImages().get(position)).getCaption());
                    tv_head.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));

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
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtShareButton:
                logSelectContent(TrackingIds.ScreenName.ZoomImageActivity.name(), TrackingIds.ClickEvent.ZOOM_IMAGE_SHARE_BUTTON_PRESS.name());
                TextView caption = (TextView)findViewById(R.id.caption);
                // A view that holds no bitmap yet has nothing to share.
                if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
                    break;
                }
                bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                Bitmap bitmap = bitmapDrawable.getBitmap();


                String path = MediaStore.Images.Media.insertImage(
                        getContentResolver(), bitmap, "title", null);
                if (path == null) {
                    break;
                }

                Intent shareintent = new Intent(Intent.ACTION_SEND);
                shareintent.setType("image/*");

                shareintent.putExtra(Intent.EXTRA_TEXT, caption.getText().toString());
                shareintent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                startActivity(Intent.createChooser(shareintent,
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
        TextView caption = (TextView) findViewById(R.id.caption);
        return caption;
    }

    /**
     * When user press hard key event then this method will call.
     * @see com.garnera.iyf.HomeBaseActivity#onKeyUnhandled(int, android.view.KeyEvent)
     */
    @Override
    public void onKeyUnhandled(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
    }

}
