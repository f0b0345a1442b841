/*
 * Drives the comment screen, ChatActivity, for the first article of the first category, which is
 * reached through the start page by the shared helpers. The tests cover loading, posting, blank
 * input, a stopped backend and a start without signing in. openComments sets the chat and list
 * fields that message and post read, so it, or a direct assignment to chat, must come first. Loads
 * and posts finish later than the click, so their results are polled with waitFor rather than
 * asserted at once.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnera.model.ChatMessage;

import java.time.Duration;

import org.junit.Test;

/** An article's comments are read from the backend, and a posted one joins the list. */
public class ArticleCommentsTest extends ArticlesTestCase {

	/**
	 * Set by openComments, or directly by tests that start the screen themselves. list is only
	 * ever set by openComments.
	 */
	private ChatActivity chat;
	private ListView list;

	/** From the start page to the comments of "Summer fair", once they have loaded. */
	private void openComments() throws Exception {
		Intent started = commentsIntent();
		chat = open(started);
		list = (ListView) chat.findViewById(R.id.chatcontainerscroll);
		// A single child means the one stored comment of article 101 has been fetched and bound to
		// a row.
		assertTrue(waitFor(() -> list.getChildCount() == 1));
		// The article's last comment now counts as seen.
		assertEquals(Long.valueOf(started.getStringExtra("lcid")), tables().getCommentDao().load(101L).getLastCommentId());
	}

	/** The intent the details of "Summer fair" start for its comments. */
	private Intent commentsIntent() throws Exception {
		// Leaves the chat screen unopened, so a test can stop the backend before the screen's
		// first load.
		startAtHome();
		ArticleDetailsActivity details = openArticle(openCategory(0, 2), 0);
		details.findViewById(R.id.txtChatButton).performClick();
		// The details screen starts the chat itself. The intent is read back, not launched, so its
		// aid and lcid extras can be checked and reused.
		Intent started = shadowOf(details).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("101", started.getStringExtra("aid"));
		return started;
	}

	/**
	 * row is a child index, so only rows the list has already laid out can be read.
	 */
	private String message(int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.tvchattxt)).getText().toString();
	}

	/**
	 * Only fills the field and taps submit. The outcome arrives later and must be awaited by the
	 * caller.
	 */
	private void post(String text) {
		((EditText) chat.findViewById(R.id.edTxt)).setText(text);
		chat.findViewById(R.id.ChatSubmitBtn).performClick();
	}

	@Test
	public void commentsAreReadAndAPostedOneIsListed() throws Exception {
		openComments();
		assertEquals("See you there!", message(0));
		// Tapping a comment shows its time for three seconds.
		View time = list.getChildAt(0).findViewById(R.id.rrtimertext);
		// Item click on the first row, at position 0 with id 0. idle then runs the queued work
		// that shows the time view.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, time.getVisibility());
		// Advancing the main looper's clock by three seconds runs the delayed hide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, time.getVisibility());

		post("Count me in");
		assertTrue(waitFor(() -> list.getChildCount() == 2));
		assertEquals("Count me in", message(1));
		// A successful post empties the input field.
		assertEquals("", ((EditText) chat.findViewById(R.id.edTxt)).getText().toString());
		// The posted comment is now the last one seen.
		String posted = ((ChatMessage) list.getAdapter().getItem(1)).getId();
		assertEquals(Long.valueOf(posted), tables().getCommentDao().load(101L).getLastCommentId());
	}

	@Test
	public void aBlankCommentIsRefused() throws Exception {
		openComments();
		// Whitespace-only text counts as blank. The field gets an error and the submit button
		// stays visible, so nothing is in progress.
		post("   ");
		assertEquals(chat.getString(R.string.comment_required), ((EditText) chat.findViewById(R.id.edTxt)).getError().toString());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ChatSubmitBtn).getVisibility());
	}

	@Test
	public void aCommentThatCannotBePostedShowsTheError() throws Exception {
		openComments();
		// Stopping after the first load makes only the post fail, so the list keeps its single
		// comment.
		standIns.backend.stop();
		post("Count me in");
		String error = chat.getString(R.string.err_post_cmt);
		assertTrue(waitFor(() -> error.equals(alertMessage())));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void commentsThatCannotBeLoadedLeaveTheInputFree() throws Exception {
		Intent started = commentsIntent();
		// Stopping before the screen opens makes its very first load fail.
		standIns.backend.stop();
		chat = open(started);
		// The load gives up after its three attempts.
		Thread.sleep(500);
		assertTrue(waitFor(() -> chat.findViewById(R.id.img_submit_loading).getVisibility() == View.GONE
				&& chat.findViewById(R.id.edTxt).isEnabled()));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ChatSubmitBtn).getVisibility());
	}

	@Test
	public void aCommentWhileSignedOutShowsTheError() throws Exception {
		startStandIns();
		// Started directly with the extras the details screen would set, without calling signIn
		// first.
		chat = open(new Intent(storage, ChatActivity.class).putExtra("aid", "101").putExtra("lcid", "0"));
		post("Count me in");
		String error = chat.getString(R.string.err_post_cmt);
		// Both the error and an enabled input are awaited, so the screen must free its input after
		// the failed post.
		assertTrue(waitFor(() -> error.equals(alertMessage()) && chat.findViewById(R.id.edTxt).isEnabled()));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ChatSubmitBtn).getVisibility());
	}
}
