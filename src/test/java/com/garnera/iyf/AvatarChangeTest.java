/*
 * Checks avatar changes from end to end. A media store provider registered under the authority
 * media supplies image files, the settings screen picks or captures one, and receiveResult hands
 * the result back. newAvatar then waits until the stored avatar link changes and checks that it
 * matches the backend's first user record. The provider's row ids map to files in the cache
 * directory, so the test writes a real JPEG at the path the app will read.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.garnera.AppTestCase;
import com.garnera.model.DiskCache;
import com.garnera.support.AppPreferences;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/** Changing the avatar on the settings screen with a picture from the gallery or the camera. */
public class AvatarChangeTest extends AppTestCase {

	@Test
	public void galleryPictureIsUploadedAndTheReturnedAvatarStoredAndShown() throws Exception {
		startStandIns();
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		HomeActivity home = open(signIn("anna", "anna-pass"));
		home.findViewById(R.id.img_client).performClick();
		SettingsActivity settings = open(shadowOf(home).getNextStartedActivity());
		ImageView avatar = settings.findViewById(R.id.txt_change_avatar_btn);
		String before = new AppPreferences(storage).getClientImageUrl();
		// A null animation means the avatar's loading animation has ended, so the tap comes after
		// the first load.
		assertTrue(waitFor(() -> avatar.getAnimation() == null));

		avatar.performClick();
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// insert only reserves a row and its path; the JPEG is written afterwards to the path that
		// file returns.
		Uri picture = media.add();
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", media.file(picture));
		// Delivered as if the picker had returned the row's URI.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

		String link = newAvatar(before);
		// The uploaded picture's link lies under /upload/ on the backend's own address.
		assertTrue(link.startsWith(standIns.backend.getAddress() + "/upload/"));
		// fileFor names the disk cache file for the link; a non-empty file shows the new avatar
		// was downloaded for display.
		File shown = new DiskCache(settings).fileFor(link);
		assertTrue(waitFor(() -> shown.length() > 0 && avatar.getAnimation() == null));
	}

	@Test
	public void cameraPictureIsUploaded() throws Exception {
		startStandIns();
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// A camera entry is added before the screen opens, and item 0 of the chooser dialog then
		// starts a capture.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		signIn("anna", "anna-pass");
		SettingsActivity settings = open(new Intent(storage, SettingsActivity.class));
		String before = new AppPreferences(storage).getClientImageUrl();

		settings.findViewById(R.id.txt_change_avatar_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(settings).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The app names the output URI in EXTRA_OUTPUT, and the test writes the picture there, so
		// the result carries no intent.
		ImageIO.write(new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB), "jpg", media.file((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		shadowOf(settings).receiveResult(capture, Activity.RESULT_OK, null);

		newAvatar(before);
	}

	/** Waits for the app to store a new avatar link and checks the stand-in holds the same one. */
	private String newAvatar(String before) throws Exception {
		// A new AppPreferences is made on each poll, so every check reads the current value.
		assertTrue(waitFor(() -> !before.equals(new AppPreferences(storage).getClientImageUrl())));
		String link = new AppPreferences(storage).getClientImageUrl();
		JSONArray users = standIns.backend.records("users");
		// Only the first user record is compared, so the data must keep the signed-in user first.
		assertEquals(link, users.getJSONObject(0).getString("avatar"));
		return link;
	}

	/** The device's media store as the gallery and the camera use it: each image row names its file. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Index i holds the file of row id i + 1. Rows are never removed, so ids and indexes stay
		 * in step.
		 */
		private final List<File> files = new ArrayList<File>();

		Uri add() {
			// insert ignores the values and always answers under the external images URI.
			return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		}

		File file(Uri uri) {
			// parseId gives the row id, and minus one turns it into the list index; an id out of
			// range throws.
			return files.get((int) ContentUris.parseId(uri) - 1);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The name uses the count before the add and the id the count after, so the first
			// insert gives picture-0.jpg at row 1.
			files.add(new File(getContext().getCacheDir(), "picture-" + files.size() + ".jpg"));
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Builds one row for whatever columns are asked for: DATA gets the file path, _ID the
			// row id and every other column 0.
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? file(uri).getPath() : projection[i].equals(MediaStore.Images.Media._ID) ? ContentUris.parseId(uri) : 0;
			}
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports JPEG, whatever row it names.
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
