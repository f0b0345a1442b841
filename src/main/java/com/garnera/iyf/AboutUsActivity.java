/*
 * Shows a static "about" screen inside the sliding-menu layout. onCreate sets the layouts and menu
 * mode before calling super, then caches the text views and the terms button. onPostStart sizes
 * and styles the views and fills in the version line, but only on the first start, because
 * onRestart clears the flag it checks. A configuration change reapplies the session's language and
 * rewrites the version line. Taps on cancel, terms and the organizer row, and the back key, each
 * log an event and either finish the screen or open a web page.
 */
package com.garnera.iyf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds;

import java.util.Locale;

/**
 * Shows information and extra links about the app.
 */
public class AboutUsActivity extends HomeBaseActivity {

    private Button termsButton = null;
    private Button cancelButton = null;
    private TextView appNameView= null;
    private TextView versionView = null;
    private TextView organizerView = null;
    private TextView descriptionView = null;
    /**
     * Starts true and is cleared by onRestart, so setupViews and showVersion run from onPostStart
     * only until the screen is first restarted.
     */
    private boolean shouldRefresh = true;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		setLayouts(R.layout.sliding_menu, R.layout.about_us);

		setSlideDuration(300L);
		setMenuMode(MENU_LEFT);
        super.onCreate(savedInstanceState);

        // These lookups come after super.onCreate, which runs after the layouts are chosen above.
        appNameView = findViewById(R.id.appName);
        versionView = findViewById(R.id.version);
        organizerView = findViewById(R.id.organizer);
        descriptionView = findViewById(R.id.description);

        // Only the terms button is cached here; cancelButton is looked up later, in setupViews.
        termsButton = findViewById(R.id.btn_submit);
    }

    @Override
    public void onPostStart() {
        if(shouldRefresh){
            setupViews();
            showVersion();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Forces the resource locale back to the language stored in sessionManager, so a rotation
        // or system locale change keeps the app's chosen language; the version line is then
        // formatted again.
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(sessionManager.getLanguage());
        res.updateConfiguration(conf, dm);

        showVersion();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {
        // Runs when the screen comes back from the background, so later onPostStart calls skip
        // restyling views that are already styled.
        shouldRefresh = false;
        super.onRestart();
    }


    public void setupViews(){

        LinearLayout headingParent = this.findViewById(R.id.ll_heading);
        headingParent.setPadding(0, toScaledHeight(10), 0, toScaledHeight(10));

        TextView headingTextView = this.findViewById(R.id.txt_heading);
        // Sizes use COMPLEX_UNIT_PX with values from the scaling helpers, so text follows the
        // scaled screen width and not the user's font-scale setting.
        headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
        headingTextView.setPadding(0, 0, 0, 0);
        headingTextView.setTypeface(storage.getFonts().headerTypeface);
        headingTextView.setText(getString(R.string.abtus).toUpperCase());

        ImageView nameIcon = this.findViewById(R.id.ivName);
        nameIcon.getLayoutParams().width = toScaledWidth(40);
        nameIcon.getLayoutParams().height = toScaledWidth(40);

        LinearLayout appNameParent = this.findViewById(R.id.ll_namee);
        appNameParent.setPadding(toScaledWidth(15), toScaledWidth(15), toScaledWidth(15), toScaledWidth(15));

        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
        appNameView.setTypeface(storage.getFonts().bodyTypeface);
        appNameView.setPadding(toScaledWidth(10), 0, 0, 0);

        versionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
        versionView.setTypeface(storage.getFonts().bodyTypeface);
        versionView.setPadding(toScaledWidth(10), 0, 0, 0);

        ImageView mailIcon = this.findViewById(R.id.ivmail);
        mailIcon.getLayoutParams().width = toScaledWidth(40);
        mailIcon.getLayoutParams().height = toScaledWidth(40);

        LinearLayout organizerRow = this.findViewById(R.id.ll_email);
        // Makes a tap on the organizer row reach onClick, which opens the web site.
        organizerRow.setOnClickListener(this);
        organizerRow.setPadding(toScaledWidth(15), toScaledWidth(15), toScaledWidth(15), toScaledWidth(15));

        organizerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
        organizerView.setTypeface(storage.getFonts().bodyTypeface);
        organizerView.setPadding(toScaledWidth(10), 0, 0, 0);

        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
        descriptionView.setTypeface(storage.getFonts().bodyTypeface);
        descriptionView.setPadding(toScaledWidth(10), 0, 0, 0);

        RelativeLayout buttonsParent = this.findViewById(R.id.rl_buttons);
        buttonsParent.setPadding(toScaledWidth(10),toScaledWidth(10),toScaledWidth(10),toScaledWidth(10));

        termsButton.setPadding(toScaledWidth(10), toScaledWidth(10), toScaledWidth(10), toScaledWidth(10));
        termsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
        termsButton.setTypeface(storage.getFonts().headerTypeface);
        termsButton.getLayoutParams().width = toScaledWidth(75);

        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setPadding(toScaledWidth(10), toScaledWidth(10), toScaledWidth(10), toScaledWidth(10));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(15));
        cancelButton.setTypeface(storage.getFonts().headerTypeface);
        cancelButton.getLayoutParams().width = toScaledWidth(75);
    }

    /**
     * Navigates the user back to the previous screen.
     * Occurs when the user touches the cancel button.
     *
     * @param v View
     */
    public void cancel(View v) {
        // The screen and event are logged by their enum names before the screen closes.
        logSelectContent(TrackingIds.ScreenName.AboutUsActivity.name(), TrackingIds.ClickEvent.ABOUT_US_BUTTON_CANCEL.name());
        finish();
    }

    /**
     * Opens the terms of service web page.
     * Occurs when they touch the link.
     *
     * @param v View
     */
    public void showTerms(View v) {
        logSelectContent(TrackingIds.ScreenName.AboutUsActivity.name(), TrackingIds.ClickEvent.ABOUT_US_BUTTON_TERMS.name());

        // Opens the terms page in whatever app handles a VIEW intent for a web address.
        Intent termsIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.appmaker.example/action/terms/"));
        termsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(termsIntent);
    }

    /**
     * Displays the current version of the app.
     */
    public void showVersion() {
        try {
    		PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
    		// The version name is also stored in the static AppConfig.versionName, where other
    		// code can read it.
    		AppConfig.versionName = packageInfo.versionName;
    		versionView.setText(String.format("Version %s", AppConfig.versionName));
        } catch (Exception e) {
            // If the package lookup fails, the error is logged and the version text stays as it
            // was.
            HomeBaseActivity.logError(e);
        }
    }

    @Override
    public void onKeyUnhandled(int keyCode, KeyEvent event) {
        // Only the back key is acted on; every other unhandled key is ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK){
           finish();
        }
    }

    @Override
    public void onClick(View v) {

        // Only the organizer row is registered with this listener here.
        switch (v.getId()){

            case R.id.ll_email:
                logSelectContent(TrackingIds.ScreenName.AboutUsActivity.name(), TrackingIds.ClickEvent.ABOUT_US_BUTTON_BANYAN.name());
                Intent websiteIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.appmaker.example/"));
                websiteIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(websiteIntent);
                break;
        }

    }
}
