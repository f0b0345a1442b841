/*
 * Stand-in for the Facebook SDK's result callback (com.facebook.FacebookCallback), written from
 * this app's calls only.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
