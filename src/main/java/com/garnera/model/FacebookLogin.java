/*
 * Runs a Facebook login and then fetches the user's profile, reporting the outcome to one
 * LoginListener. login registers a callback and starts the login flow, and on success the callback
 * calls fetchProfile. That asynchronous Graph request passes the id, access token and email to the
 * listener. setListener must be called first, because both the error path and the profile callback
 * use the listener without a null check.
 */
package com.garnera.model;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garnera.iyf.HomeBaseActivity;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin {

    private LoginManager loginManager;

    public CallbackManager callbackManager;

    private HomeBaseActivity activity;

    private LoginListener listener = null;

    public FacebookLogin(final Context context) {
        // The context must be a HomeBaseActivity, or the cast throws ClassCastException.
        activity = (HomeBaseActivity) context;
        if(!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
    }

    public void login(final String[] permissions) {
        // A new CallbackManager is made for each login and exposed publicly; the SDK delivers the
        // login result to it only once the activity's result is forwarded to it.
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {
                handleResult(loginResult);
            }

            public void handleResult(final LoginResult loginResult) {
                fetchProfile();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(final FacebookException e) {
                listener.onFailure();
            }
        });
        loginManager.logInWithReadPermissions(activity, Arrays.asList(permissions));
    }

    public void setListener(final LoginListener listener) {
        this.listener = listener;
    }

    public void fetchProfile() {
        // Reads the token the SDK holds after login, so calling this before a successful login
        // sends the request with whatever token is current.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject user, final GraphResponse response) {
                        try {
                            // An error response or missing user calls no listener method. A
                            // profile without an email (none, or access refused) passes "".
                            if (user != null && response != null && response.getError() == null) {
                                // A profile lacking an id throws JSONException, which is
                                // swallowed, so the listener hears nothing.
                                String id = user.getString("id");
                                String email = user.optString("email");
                                listener.onProfileLoaded(id, accessToken.getToken(), email);
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static interface LoginListener {

        public void onFailure();

        public void onProfileLoaded(final String id,final String token, final String email);
    }
}
