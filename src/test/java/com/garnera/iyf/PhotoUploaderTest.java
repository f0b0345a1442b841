/*
 * Runs the uploader from both picture sources and checks what reaches the backend. The first test
 * enters from the stream's add button, answers the gallery pick through a media provider, uploads
 * with a caption and refreshes the stream. The second opens the uploader directly with a camera
 * registered, so a source chooser appears first. Both tests read the newest backend photo with
 * newestUpload and compare its size with the 1600 by 1200 source. status polls for the outcome
 * dialog because the upload ends in the background.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/** Uploading a photo with a caption to the stream, from the gallery or the camera. */
public class PhotoUploaderTest extends PhotoStreamTestCase {

	@Test
	public void galleryPhotoIsShrunkUploadedWithItsCaptionAndShownInTheStream() throws Exception {
		// The provider has to be registered before the gallery result is handled. media.add gives
		// the Uri that the result carries, and media.file gives the file behind that Uri.
		AvatarChangeTest.MediaStoreProvider media = Robolectric.setupContentProvider(AvatarChangeTest.MediaStoreProvider.class, "media");
		PhotoStreamActivity stream = openStreamFromStart();
		stream.findViewById(R.id.imgAddButton).performClick();
		PhotoUploaderActivity uploader = open(shadowOf(stream).getNextStartedActivity());
		// No camera on this device: the gallery opens at once.
		Intent pick = shadowOf(uploader).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = media.add();
		// A 1600 by 1200 source is 4:3, so the shrunken upload is expected to be exactly 640 by
		// 480.
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", media.file(picture));
		shadowOf(uploader).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertNotNull(((ImageView) uploader.findViewById(R.id.preview)).getDrawable());

		((EditText) uploader.findViewById(R.id.edTxt)).setText("Garden party");
		uploader.findViewById(R.id.UploadBtn).performClick();
		// The uploader finishes only after the success dialog is dismissed through its neutral
		// button.
		status(uploader, R.string.showStatusDialog1).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(waitFor(() -> uploader.isFinishing()));
		BufferedImage sent = newestUpload("Garden party");
		assertEquals(640, sent.getWidth());
		assertEquals(480, sent.getHeight());

		pullDown(stream.findViewById(R.id.pull_refresh_list_photo));
		// After the pull-to-refresh, the new photo is expected as the first tile, showing its
		// caption and the uploader's name.
		assertTrue(waitFor(() -> "Garden party".equals(text(grid(stream).getChildAt(0), R.id.tvCaption))));
		assertEquals("Anna Berg", text(grid(stream).getChildAt(0), R.id.txt_user_name));
	}

	@Test
	public void uploadWithoutPhotoFailsAndACameraPhotoIsTurnedUpright() throws Exception {
		startStandIns();
		// Registering camera 0 makes the uploader show the camera, gallery and cancel chooser
		// instead of opening the gallery at once.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		signIn("anna", "anna-pass");
		PhotoUploaderActivity uploader = open(new Intent(storage, PhotoUploaderActivity.class));
		// The chooser offers camera, gallery and cancel.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		uploader.findViewById(R.id.UploadBtn).performClick();
		AlertDialog failed = status(uploader, R.string.showStatusDialog2);
		failed.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(waitFor(() -> !failed.isShowing()));
		// Dismissing the failure dialog leaves the uploader open for another try.
		assertFalse(uploader.isFinishing());

		uploader.findViewById(R.id.cameraButton1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(uploader).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera saves a landscape shot of a phone held upright, tagged to be turned 90 degrees.
		File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The camera writes to the file named by EXTRA_OUTPUT, so the test puts the JPEG and its
		// orientation tag there itself. The result carries no Intent data.
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		ExifInterface exif = new ExifInterface(shot.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		shadowOf(uploader).receiveResult(capture, Activity.RESULT_OK, null);

		uploader.findViewById(R.id.UploadBtn).performClick();
		status(uploader, R.string.showStatusDialog1);
		// No caption was typed, so the caption is empty. The 1600 by 1200 shot turned by 90
		// degrees becomes 1200 by 1600 and shrinks to 480 by 640.
		BufferedImage sent = newestUpload("");
		assertEquals(480, sent.getWidth());
		assertEquals(640, sent.getHeight());
	}

	/** Waits for the upload's outcome dialog with this message. */
	private static AlertDialog status(Activity screen, int message) {
		String text = screen.getString(message);
		assertTrue(waitFor(() -> text.equals(alertMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The image of the backend's newest photo, which must carry this caption. */
	private BufferedImage newestUpload(String caption) throws Exception {
		JSONArray photos = standIns.backend.records("photos");
		// The last array entry is taken as the newest record. Its image field is a URL that
		// ImageIO fetches and decodes.
		JSONObject newest = photos.getJSONObject(photos.length() - 1);
		assertEquals(caption, newest.getString("caption"));
		return ImageIO.read(new URL(newest.getString("image")));
	}
}
