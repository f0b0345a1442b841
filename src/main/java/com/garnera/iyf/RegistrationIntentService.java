/*
 * Obtains a cloud messaging instance ID token for AppConfig.senderId, stores it in the user
 * settings and posts it to AppConfig.baseUrl together with the stored user id, the app version and
 * a device id. fetchToken calls saveToken before sendTokenToServer because saveToken assigns the
 * prefs field that registerWithServer reads on a separate thread. onHandleIntent and fetchToken
 * log failures instead of rethrowing them, so a failed fetch sends nothing.
 */
package com.garnera.iyf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.garnera.config.AppConfig;
import com.garnera.net.HttpJsonClient;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";
    /**
     * Assigned only by saveToken and null until it runs.
     */
    private SharedPreferences prefs = null;
    private JSONObject registrationRequest = null;

    public RegistrationIntentService() {
        // TAG also names the IntentService worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            fetchToken(this);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh onHandleIntent", e);
        }
    }

    public void fetchToken(Context context) {
        try {
            // The token is kept in AppConfig.registrationToken and later sent as "pin".
            AppConfig.registrationToken = InstanceID.getInstance(context).getToken(
                    AppConfig.senderId,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null
            );
            // If getToken throws, the catch below skips both saving and sending.
            saveToken(context);
            sendTokenToServer();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh processCloudToken", e);
        }
    }


    /**
     * Stores the registration token in the user settings.
     */
    private void saveToken(final Context context) {
        prefs = context.getSharedPreferences(AppConfig.PrefKey.USER_SETTINGS_FILE_NAME.name(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The key is the current value of AppConfig.versionName.
        editor.putString(AppConfig.versionName, AppConfig.registrationToken);
        editor.commit();
    }

    private void sendTokenToServer() {
        // The post runs on a new plain thread, so onHandleIntent can return and the service can
        // stop before the request completes.
        Thread registrationThread = new Thread() {
            public void run() {
                registerWithServer();
            }
        };
        registrationThread.start();
    }

    private void registerWithServer() {
        registrationRequest = new JSONObject();
        try {
            String userId = prefs.getString(AppConfig.PrefKey.USER_ID.name(), null);
            // Without a stored user id the request is never sent, and the token stays only in
            // preferences.
            if (userId != null) {
                registrationRequest.put("action", "android_insert");
                registrationRequest.put("device", "A");
                registrationRequest.put("ver", AppConfig.versionName);
                registrationRequest.put("pin", AppConfig.registrationToken);
                registrationRequest.put("uid", userId);
                registrationRequest.put("deviceid", getAndroidDeviceId());
                HttpJsonClient.postJson(false, AppConfig.baseUrl, registrationRequest);
            }
        } catch (Exception e) {
            Log.d(TAG, "connectToServer Json error");
            HomeBaseActivity.logError(e);
        }
    }

    private String getAndroidDeviceId() {
        String deviceId = null;
        try {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignore) {
        }
        // When ANDROID_ID is unavailable or the lookup throws, the id becomes "AP" followed by the
        // current time in milliseconds, so it differs on each call.
        if (deviceId == null) {
            deviceId = "AP" + System.currentTimeMillis();
        }
        return deviceId;
    }
}
