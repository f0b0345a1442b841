/*
 * A dialog without a title that lists the comments on the storage's current photo and lets a
 * logged-in user post a new one. Loading and posting each run on a new background thread that
 * sends a JSON request with the session credentials to AppConfig.baseUrl. Results return to the UI
 * thread through runOnUiThread, which changes the comments list that the PostedCommentAdapter
 * shows and then notifies that adapter. Dismissing the dialog also calls an optional
 * DismissListener.
 */
package com.garnera.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds.ClickEvent;
import com.garnera.config.TrackingIds.ScreenName;
import com.garnera.iyf.HomeBaseActivity;
import com.garnera.iyf.R;
import com.garnera.model.Comment;
import com.garnera.model.EnterKeyListener;
import com.garnera.model.ImageRecord;
import com.garnera.net.HttpJsonClient;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoCommentDialog extends Dialog implements OnClickListener {
    private ListView chatList = null;
    private Button submitButton = null;
    private EditText commentEdit = null;
    private RelativeLayout chatEditSection = null;
    private RelativeLayout submitLayout = null;
    /**
     * This is set on the posting thread from the edit text just before the text is encoded.
     */
    private String pendingComment = null;
    /**
     * This holds the most recent comment that the server accepted.
     */
    private Comment newComment = null;
    private ImageRecord photo = null;
    private PostedCommentAdapter adapter = null;
    /**
     * The same list is given to the adapter, so it is changed only inside UI-thread runnables,
     * followed by a notify.
     */
    private ArrayList<Comment> comments = null;
    public Vector<View> cachedViews = null;
    private HomeBaseActivity activity = null;
    private DismissListener dismissListener = null;

    public PhotoCommentDialog(final HomeBaseActivity host) {
        super(host);

        activity = host;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photocomment);
        setCancelable(true);
        photo = activity.storage.getCurrentPhoto();

        // Without a current photo, no views are set up and no load starts, leaving the dialog's
        // controls without listeners.
        if (photo != null) {
            initViews();
            loadComments();
        }
    }

    public void setDismissListener(final DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void initViews() {
        // Any exception during setup is logged, and the fields assigned after the failing step
        // stay null.
        try {
            findViewById(R.id.rltotal).getLayoutParams().height = activity.toScaledWidth(256);

            final TextView titleView = findViewById(R.id.tvComment);
            titleView.setPadding(activity.toScaledWidth(8), activity.toScaledWidth(8), 0, activity.toScaledWidth(8));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(12));
            titleView.setTypeface(activity.storage.getFonts().headingTypeface);

            findViewById(R.id.view).getLayoutParams().height = activity.toScaledHeight(2);

            chatList = findViewById(R.id.chatcontainerscroll);
            submitLayout = findViewById(R.id.rl_ChatSubmitBtn);
            submitLayout.setOnClickListener(this);

            chatEditSection = findViewById(R.id.rl_chat_edit_section);

            commentEdit = findViewById(R.id.edTxt);
            commentEdit.setOnKeyListener(new EnterKeyListener(this));
            commentEdit.setTypeface(activity.storage.getFonts().bodyTypeface);

            submitButton = findViewById(R.id.ChatSubmitBtn);
            submitButton.setOnClickListener(this);

            cachedViews = new Vector<View>();
            comments = new ArrayList<Comment>();
            adapter = new PostedCommentAdapter(activity, comments);
            chatList.setAdapter(adapter);

            chatEditSection.getLayoutParams().width = activity.toScaledWidth(320);
            chatEditSection.getLayoutParams().height = activity.toScaledHeight(50);

            // The comment box is as wide as the screen minus 75 scaled units, leaving room for the
            // margin and the 34-unit submit area.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    AppConfig.screenWidth - activity.toScaledWidth(75), activity.toScaledHeight(28));
            layoutParams.setMargins(activity.toScaledWidth(8), 0, 0, 0);
            commentEdit.setLayoutParams(layoutParams);
            commentEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(15));
            commentEdit.setPadding(activity.toScaledWidth(5), 0, 0, 0);
            commentEdit.setTypeface(activity.storage.getFonts().bodyTypeface);

            layoutParams = new LinearLayout.LayoutParams(activity.toScaledWidth(34), activity.toScaledWidth(15));
            layoutParams.setMargins(activity.toScaledWidth(5), 0, 0, 0);
            submitLayout.setLayoutParams(layoutParams);
            submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.toScaledWidthFloat(15));
        } catch (Exception e) {
            HomeBaseActivity.logError(e);
        }
    }

    /**
     * The loading indicator is shown on the worker thread, and every path through the worker hides
     * it again, including the exception path.
     */
    public void loadComments() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    int attempts = 0;

                    activity.showLoading();

                    final JSONObject request = new JSONObject();
                    request.put("ver", AppConfig.versionName);
                    request.put("action", "photocmntlist");
                    request.put("dev", "AP");
                    request.put("pid", photo.getId());
                    request.put("username", activity.sessionManager.getUsername().trim());
                    request.put("password", activity.sessionManager.getPassword().trim());

                    JSONObject reply;

                    // Up to three attempts while the request returns nothing
                    do {
                        reply = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);
                        attempts++;
                    } while (attempts < 3 && reply == null);

                    if (reply != null) {
                        // If "check" is missing, org.json throws, and the catch below hides the
                        // loading indicator and logs the error.
                        if (reply.get("check").toString().equalsIgnoreCase("Success")) {
                            activity.hideLoading();
                            // Both calls post runnables to the UI thread in order, so the parsing
                            // runs before the adapter is notified.
                            parseComments(reply);
                            notifyAdapter();
                        } else {
                            activity.hideLoading();
                        }
                    } else {
                        activity.hideLoading();
                    }
                } catch (Exception e) {
                    activity.hideLoading();
                    HomeBaseActivity.logError(e);
                }
            }
        };
        thread.start();
    }

    private void notifyAdapter() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void parseComments(final JSONObject response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // "cmtors" is an object keyed by user id, and "cmts" is an array of comments.
                    // If a uid is missing from cmtors, the loop stops with an exception, but the
                    // comments added before it stay in the list.
                    final JSONObject jsonAuthors = response.getJSONObject("cmtors");
                    final JSONArray jsonComments = response.getJSONArray("cmts");

                    for (int i = 0; i < jsonComments.length(); i++) {
                        // optString returns the given default, "", for absent keys. The
                        // one-argument calls for name and avatar also return "" when a key is
                        // absent.
                        final String mid = jsonComments.getJSONObject(i).optString("mid", "");

                        final String uid = jsonComments.getJSONObject(i).optString("uid", "");

                        final String name = jsonAuthors.getJSONObject(uid).optString("name");

                        final String avatar = jsonAuthors.getJSONObject(uid).optString("avatar");

                        final String comment = jsonComments.getJSONObject(i).optString("cmnt", "");

                        final String time = jsonComments.getJSONObject(i).optString("tstmp", "");

                        comments.add(new Comment(mid, uid, name, avatar, comment, time));
                    }
                } catch (Exception e) {
                    HomeBaseActivity.logError(e);
                }
            }
        });
    }

    /**
     * Nothing is sent unless the session is logged in, but the loading indicator is still shown
     * and then hidden.
     */
    public void postComment() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.showLoading();

                    if (activity.sessionManager.isLoggedIn()) {
                        final JSONObject request = new JSONObject();
                        request.put("ver", AppConfig.versionName);
                        request.put("action", "photocmnt");
                        request.put("dev", "AP");
                        pendingComment = commentEdit.getText().toString();
                        // The comment is sent as UTF-8 bytes in Base64 with no line breaks, so
                        // "hi" becomes "aGk=".
                        String base64Comment = Base64.encodeToString(pendingComment.getBytes("UTF-8"), Base64.NO_WRAP);
                        request.put("cmnt", base64Comment);
                        request.put("username", activity.sessionManager.getUsername().toString());
                        request.put("password", activity.sessionManager.getPassword());
                        request.put("pid", photo.getId());
                        request.put("membrid", activity.sessionManager.getMemberId());

                        // Unlike loading, posting makes a single attempt.
                        JSONObject reply = HttpJsonClient.postJson(false, AppConfig.baseUrl, request);
                        try {
                            handlePostResult(reply, base64Comment);
                        } catch (Exception e) {
                            // If handling the reply throws, it is handled again as a null reply,
                            // which shows the error dialog.
                            handlePostResult(null, base64Comment);
                            HomeBaseActivity.logError(e);
                        }
                    }

                    activity.hideLoading();
                } catch (Exception e) {
                    HomeBaseActivity.logError(e);
                    activity.hideLoading();
                }
            }
        });
        thread.start();
    }

    /**
     * A reply with check "success" adds a local Comment that uses the server's mid, the session's
     * member details, the still-encoded text and a null time. Any other non-null reply changes
     * nothing except showing the submit button. A null reply shows an alert.
     */
    public void handlePostResult(final JSONObject response, final String encodedComment) {
        // The Thread object serves only as a Runnable, and its run executes on the UI thread
        // rather than as a separate thread.
        activity.runOnUiThread(new Thread() {
            @Override
            public void run() {
                if (response != null) {
                    if (response.optString("check").equalsIgnoreCase("success")) {
                        newComment = new Comment(response.optString("mid"), activity.sessionManager.getMemberId(),
                                activity.sessionManager.getFullName(), activity.sessionManager.getClientImageUrl(),
                                encodedComment, null);
                        comments.add(newComment);
                        photo.incrementCommentCount();
                        // The incremented photo is written back to storage.
                        activity.storage.setCurrentPhoto(photo);
                        // This notification is posted as another runnable, so it runs after the
                        // current one finishes.
                        notifyAdapter();

                        if (commentEdit != null) {
                            commentEdit.setText("");
                        }
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.err_post_cmt).setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    builder.create().show();
                }

                // The submit button is set visible on every outcome.
                submitButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_ChatSubmitBtn:
            // Tapping the surrounding layout or the button itself both submit.
            case R.id.ChatSubmitBtn:
                submitComment();
                break;
        }
    }

    public void submitComment() {
        // Whitespace-only input such as "   " fails the trimmed-length check and shows the error
        // instead of posting.
        if (!commentEdit.getText().toString().equals("") && commentEdit.getText().toString().trim().length() > 0) {
            commentEdit.setError(null);
            postComment();
            activity.logSelectContent(ScreenName.PhotoComment.name(), ClickEvent.COMMENT_SEND_BUTTON.name());
        } else {
            // The message text is wrapped in a red font tag and rendered as HTML for the error
            // popup.
            commentEdit.setError(Html.fromHtml("<font color='red'>"
                    + activity.getString(R.string.comment_required) + "</font>"));
            commentEdit.requestFocus();
        }
    }

    @Override
    public void dismiss() {
        // The dialog is dismissed before the listener is told.
        super.dismiss();

        if (dismissListener != null) {
            dismissListener.onDialogDismissed();
        }
    }

    /**
     * Callers implement this to learn when the dialog has been dismissed.
     */
    public static interface DismissListener {
        void onDialogDismissed();
    }
}
