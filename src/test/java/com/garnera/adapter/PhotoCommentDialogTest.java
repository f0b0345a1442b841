package com.garnera.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.garnera.config.AppConfig;
import com.garnera.iyf.PhotoStreamActivity;
import com.garnera.iyf.PhotoStreamTestCase;
import com.garnera.iyf.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A photo's comments, opened from the stream: read and posted. */
public class PhotoCommentDialogTest extends PhotoStreamTestCase {

	@Test
	public void commentsAreReadAndPosted() throws Exception {
		PhotoStreamActivity stream = openStreamFromStart();
		PhotoCommentDialog dialog = openComments(stream);
		ListView list = dialog.findViewById(R.id.chatcontainerscroll);
		assertEquals("Ben", text(list.getChildAt(0), R.id.tvchatusername));

		((EditText) dialog.findViewById(R.id.edTxt)).setText("Lovely colours");
		dialog.findViewById(R.id.ChatSubmitBtn).performClick();
		// The list grows from the one comment to two once the post has come back.
		assertTrue(waitFor(() -> list.getChildCount() == 2));
		assertEquals("Lovely colours", text(list.getChildAt(1), R.id.tvchattxt));
		// The new comment sits at index 1 of the backend's record, after the existing one.
		assertEquals("Lovely colours", comments().getJSONObject(1).getString("text"));

		// Closing the dialog shows the new count on the stream.
		dialog.dismiss();
		// The count label on the same grid child goes from 1 to 2.
		assertTrue(waitFor(() -> "2".equals(text(grid(stream).getChildAt(1), R.id.txt_total_comment))));
	}

	@Test
	public void emptyCommentIsNotSentAndAFailedPostIsReported() throws Exception {
		PhotoCommentDialog dialog = openComments(openStreamFromStart());
		EditText field = dialog.findViewById(R.id.edTxt);
		// Whitespace only counts as empty: the field shows an error and nothing is posted.
		field.setText("   ");
		dialog.findViewById(R.id.ChatSubmitBtn).performClick();
		assertEquals(field.getContext().getString(R.string.comment_required), field.getError().toString());

		// The backend cannot be reached.
		AppConfig.baseUrl = "http://127.0.0.1:1/";
		field.setText("Hello");
		dialog.findViewById(R.id.ChatSubmitBtn).performClick();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(field.getContext().getString(R.string.err_post_cmt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Still one comment: the failed post added nothing on the backend.
		assertEquals(1, comments().length());
	}

	/** Taps the comment count of Ben's sunset photo and waits for its one comment. */
	private static PhotoCommentDialog openComments(PhotoStreamActivity stream) {
		// A touch rather than a click, because the container acts on touch events.
		touch(grid(stream).getChildAt(1).findViewById(R.id.llCommentContainer));
		PhotoCommentDialog dialog = null;
		// Keeps the last shown PhotoCommentDialog. If none was shown, dialog stays null and the
		// next line throws.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			dialog = shown instanceof PhotoCommentDialog ? (PhotoCommentDialog) shown : dialog;
		}
		ListView list = dialog.findViewById(R.id.chatcontainerscroll);
		assertTrue(waitFor(() -> list.getChildCount() == 1));
		assertEquals("Taken from the roof.", text(list.getChildAt(0), R.id.tvchattxt));
		return dialog;
	}

	/** The comments the backend holds for the sunset photo. */
	private JSONArray comments() throws Exception {
		// The first photos record is the sunset photo that openComments taps.
		return standIns.backend.records("photos").getJSONObject(0).getJSONArray("comments");
	}
}
