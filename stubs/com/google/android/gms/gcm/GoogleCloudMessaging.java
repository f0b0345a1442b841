/*
 * Stand-in for GCM's constants holder (com.google.android.gms.gcm.GoogleCloudMessaging), written
 * from this app's calls only.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

	public static final String INSTANCE_ID_SCOPE = "GCM";
}
