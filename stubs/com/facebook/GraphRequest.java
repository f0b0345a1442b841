/*
 * Stand-in for the Facebook SDK's Graph request (com.facebook.GraphRequest), written from this
 * app's calls only. It answers the /me request locally for the account FacebookSdk holds: the
 * fields asked for in the "fields" parameter (default id,name), where email is given only if the
 * token was granted the "email" permission and the account has one (an empty test email is
 * none). Without a token the response carries an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public GraphResponse executeAndWait() {
		// Where the SDK would call the Graph API, this compares the token's user id with the test
		// account and answers locally; a token for any other user gets the error response.
		if (accessToken == null || !accessToken.getUserId().equals(FacebookSdk.getAccountId())) {
			return new GraphResponse(null, new FacebookException("An active access token must be used to query information about the current user."));
		}
		String fields = parameters != null ? parameters.getString("fields") : null;
		if (fields == null) {
			fields = "id,name";
		}
		JSONObject user = new JSONObject();
		try {
			for (String field : fields.split(",")) {
				field = field.trim();
				if (field.equals("id")) {
					user.put("id", FacebookSdk.getAccountId());
				} else if (field.equals("name")) {
					user.put("name", FacebookSdk.getAccountName());
				} else if (field.equals("email") && accessToken.getPermissions().contains("email")
						&& !FacebookSdk.getAccountEmail().isEmpty()) {
					user.put("email", FacebookSdk.getAccountEmail());
				}
			}
		} catch (JSONException e) {
			return new GraphResponse(null, new FacebookException(e.getMessage()));
		}
		return new GraphResponse(user, null);
	}

	/**
	 * Answers on the main thread after this call returns.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphResponse response = executeAndWait();
				if (callback != null) {
					callback.onCompleted(response.getJSONObject(), response);
				}
			}
		});
	}
}
