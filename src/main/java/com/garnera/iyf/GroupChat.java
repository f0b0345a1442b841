/*
 * Runs a group chat screen: it pages in a group's earlier messages from the server, shows live
 * messages from the group's channel session, and posts new ones. History loading and sending each
 * run on a worker thread that builds a JSON request with the session credentials and posts it with
 * HttpJsonClient. The reply is then handed back to the UI thread, where addMessage decodes each
 * message and inserts it into the list behind the adapter. Opening the sliding menu flips
 * inputLocked, which blocks row taps, the load button and list scrolling until the menu closes
 * again. Some server rejection replies remove the group or change its stored status, then open the
 * group view.
 */
package com.garnera.iyf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.garnera.adapter.ChatMessageAdapter;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds.ClickEvent;
import com.garnera.config.TrackingIds.ScreenName;
import com.garnera.model.BitmapLoader;
import com.garnera.model.GroupChatMessage;
import com.garnera.model.GroupChannel;
import com.garnera.net.HttpJsonClient;
import com.garnera.tables.Group_Table;
import com.garnera.tables.Group_Table_Dao;
import com.garnera.tables.Notification_Table;
import com.garnera.tables.Notification_Table_Dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupChat extends HomeBaseActivity implements OnKeyListener {

	private LinearLayout menuLayout = null;
	private LinearLayout tracksLayout = null;
	private ListView chatList = null;
	private Button sendButton = null;
	private ImageView loadingIcon = null;
	private EditText commentInput = null;
	/**
	 * Stays true until onRestart clears it, so onPostStart does its one-time setup (session,
	 * layout, first load, gestures, channel listener) only on the first start and not after a stop
	 * and restart.
	 */
	private boolean firstStart = true;
	private RelativeLayout inputSection = null;
	private RelativeLayout submitSection = null;
	private RelativeLayout menuSection = null;
	private RelativeLayout bodySection = null;
	private View headerView = null;
	private Button loadButton = null;
	/**
	 * Text captured by sendComment when the request is built; onCommentPosted re-encodes this copy
	 * for the local echo rather than reading the input box again.
	 */
	private String pendingText = null;
	/**
	 * Shared by showLoading and showSendSpinner and set to null by hideSpinner. The load button
	 * starts a new page only while this is null or ended, so a running load or send spinner blocks
	 * a second load.
	 */
	private RotateAnimation spinnerAnimation = null;
	private TextView clientNameView = null;
	private ImageView clientImageView = null;
	private BitmapLoader avatarLoader = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Holds the "mid" of the last element of the most recent history page, and is sent as "mid"
	 * with each chat_insert request. It stays "0" until a non-empty page arrives.
	 */
	private String lastMessageId = "0";
	private GroupChatMessage currentMessage;
	private TextView titleView = null;
	/**
	 * True while the sliding menu is open. toggleInputLock flips it, and while it is set, row
	 * taps, the load button and every scroll gesture on the list are ignored.
	 */
	private boolean inputLocked = false;
	/**
	 * Keeps the last history response whose check was "Success"; loadMessages reads the last
	 * message id from it.
	 */
	private JSONObject lastResponse = null;
	private ChatMessageAdapter messageAdapter = null;
	private ArrayList<GroupChatMessage> messages = null;
	/**
	 * Read once from the "notify" extra in onCreate. The back key uses it to decide whether to
	 * launch the start screen before finishing.
	 */
	private boolean openedFromNotification = false;
	/**
	 * Cleared by submitComment before a send starts, so repeated taps cannot start a second
	 * request. sendComment sets it back to true after onCommentPosted is called, when the user is
	 * not logged in, or when the request throws.
	 */
	private boolean canSend = true;

	/**
	 * The timer overlay of the row last tapped; only one overlay is shown at a time.
	 */
	private RelativeLayout hideTimerView = null;
	private CountDownTimer hideTimer = null;

	private Thread loadThread = null;
	private InputMethodManager inputMethodManager = null;

	/**
	 * Set by any key that does not send, and cleared by the Enter key that follows it and sends.
	 */
	private boolean enterPending = false;

	/** Initialize activity resources and UI components. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayouts(R.layout.sliding_menu,
				R.layout.group_chat);
		setSlideDuration(300L);
		setMenuMode(MENU_LEFT);
		super.onCreate(savedInstanceState);

		updateScreenMetrics();

		AppConfig.groupChatVisible = true;
		openedFromNotification = getIntent().getBooleanExtra("notify", false);

		headerView = getLayoutInflater().inflate(R.layout.header, null);
		chatList = findViewById(R.id.chatcontainerscroll);
		// The header holding the load button is added before the adapter is set below, which older
		// ListView versions require for header views.
		chatList.addHeaderView(headerView);
		loadButton = headerView.findViewById(R.id.load_button);
		loadButton.setOnClickListener(this);
		chatList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
				// While the menu is open, row taps do not show the timer overlay. Tapping the
				// header finds no timer view, so nothing happens.
				if (!inputLocked) {
					showRowTimer(view);
				}
			}
		});

		submitSection = findViewById(R.id.rl_ChatSubmitBtn);
		submitSection.setOnClickListener(this);
		inputSection = findViewById(R.id.rl_chat_edit_section);
		commentInput = findViewById(R.id.edTxt);
		commentInput
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
									KeyEvent event) {
						boolean handled = false;
						// The keyboard's Done action sends the comment the same way the send
						// button does.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							Log.i("SlidingMenuActivity", "IME_ACTION_DONE");
							logSelectContent(ScreenName.GroupChat.name(),
									ClickEvent.CHAT_SEND_BUTTON.name());
							submitComment();
							handled = true;
						}
						return handled;
					}
				});
		sendButton = findViewById(R.id.ChatSubmitBtn);
		sendButton.setOnClickListener(this);
		loadingIcon = findViewById(R.id.img_submit_loading);

		tracksLayout = findViewById(R.id.tracks);
		menuSection = findViewById(R.id.rr_menu);
		menuLayout = findViewById(R.id.ll_menu);
		clientImageView = findViewById(R.id.img_client);
		clientNameView = findViewById(R.id.tv_client_name);
		bodySection = findViewById(R.id.rlBodyTag);

		// This list backs the adapter directly: addMessage mutates it and then calls
		// notifyDataSetChanged. Index 0 is the oldest message shown.
		messages = new ArrayList<GroupChatMessage>();
		messageAdapter = new ChatMessageAdapter(this, messages);
		chatList.setAdapter(messageAdapter);
	}

	private void showRowTimer(final View row) {
		// Runs on the UI thread because it changes view visibility. Tapping a new row hides the
		// previous overlay and cancels its countdown before the new one starts.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (row != null) {
					RelativeLayout timerText = row
							.findViewById(R.id.rrtimertext);
					if (timerText != null) {
						cancelHideTimer();
						hideTimerView = timerText;
						startHideTimer();
					}
				}
			}
		});

	}

	private void startHideTimer() {
		try {
			hideTimerView.setVisibility(View.VISIBLE);
			// The countdown is 3000 ms with 1000 ms ticks, and the ticks do nothing. onFinish
			// reads hideTimerView when it fires, which is why cancelHideTimer must stop the old
			// timer before the field is pointed at another row.
			hideTimer = new CountDownTimer(3000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					hideTimerView.setVisibility(View.GONE);
				}
			}.start();
		} catch (Exception e) {
			logError(e);
			hideSpinner();
		}
	}

	/**
	 * Hides the current overlay at once and drops its countdown, so a stale timer never hides a
	 * newly shown row.
	 */
	private void cancelHideTimer() {
		if (hideTimerView != null) {
			hideTimerView.setVisibility(View.GONE);
		}
		if (hideTimer != null) {
			hideTimer.cancel();
		}
		hideTimer = null;
	}

	/** Re-apply the locale and the layout after a configuration change. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		Configuration configuration = resources.getConfiguration();
		// Forces the resources back to the session's chosen language after the change, so strings
		// keep that locale and do not follow the system's.
		configuration.locale = new Locale(sessionManager.getLanguage());
		resources.updateConfiguration(configuration, metrics);

		handleLowMemory();
		// Screen metrics are refreshed before applyLayout so the scaled sizes use the new screen
		// dimensions.
		updateScreenMetrics();
		applyLayout();

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestart() {
		// Marks a restart so onPostStart skips its first-start setup.
		firstStart = false;
		AppConfig.groupChatVisible = true;
		super.onRestart();
	}

	@Override
	protected void onStart() {
		AppConfig.groupChatVisible = true;
		super.onStart();
	}

	/** Release resources when the activity is finishing. */
	@Override
	protected void onPause() {
		// The global groupChatVisible is true only while this screen is started; onCreate, onStart and
		// onRestart set it back. Resources are released only when finishing, so covering the
		// screen with another activity keeps the loaded messages.
		AppConfig.groupChatVisible = false;
		if (isFinishing()) {
			releaseResources();
		}
		super.onPause();
	}

	/** The activity was resumed with a new Intent. Reload the UI. */
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Replaces the stored intent so later getIntent calls return the new one.
		setIntent(newIntent);
		if (messages != null) {
			// Emptying the list makes the next load send the current time as its date, so the
			// reload starts from the newest messages.
			messages.clear();
			messageAdapter.notifyDataSetChanged();
		}
		if (storage.getCurrentGroup() != null) {
			titleView.setText(storage.getCurrentGroup().getGroupName().toUpperCase());
			// When the nav_ttl_sml string is "1", the group name is shown as stored instead of
			// upper-cased.
			if (getString(R.string.nav_ttl_sml).equalsIgnoreCase("1")) {
				titleView.setText(storage.getCurrentGroup().getGroupName());
			}
		}

		// Loads the latest page without the spinner and registers the live listener on the current
		// group's session.
		loadMessages(true);
		listenToGroupChannel();
	}

	/** Configure UI elements and initial state for activity use. */
	@Override
	public void onPostStart() {

		handleLowMemory();

		if (firstStart) {
			startChatSession();
			applyLayout();
			loadMessages(true);
			// The detector sees every touch on the list; returning its result lets it consume
			// horizontal swipes so the list does not handle them.
			gestureDetector = new GestureDetector(new SwipeGestureListener());
			OnTouchListener gestureListener = new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
			chatList.setOnTouchListener(gestureListener);
			listenToGroupChannel();
			clearGroupNotifications();
		}
	}

	/**
	 * Looks up the channel session by the current group id and sets a listener on it. Each live
	 * message is appended at the end, and the list is switched to always-scroll so it follows new
	 * messages. If any lookup throws, the app is restarted.
	 */
	private void listenToGroupChannel() {
		try {
			storage
					.getChatSessionManager()
					.getSession(storage.getCurrentGroup().getGroupId().longValue())
					.setListener(new GroupChannel.MessageListener() {
						@Override
						public void onMessage(JSONObject message) {
							addMessage(message, true);
							setTranscriptMode(true);
						}
					});
		} catch (Exception e) {
			logError(e);
			restartApp();
		}
	}

	private void clearGroupNotifications() {
		// Runs on a worker thread because it reads and deletes database rows. It walks the
		// notifications from highest id down and parses each one's stored JSON. It deletes those
		// whose "grp" matches the current group id and whose "type" is "chu". For example, "grp"
		// "15" matches group id 15L through String.valueOf.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					List<Notification_Table> notifications = notificationDao.queryBuilder().orderDesc(Notification_Table_Dao.Properties.Id).list();
					for (int i = 0; i < notifications.size(); i++) {
						JSONObject notificationData = new JSONObject(notifications.get(i).getNotificationData().toString());
						String groupId = notificationData.optString("grp");
						String type = notificationData.optString("type");
						if (groupId.equalsIgnoreCase(String.valueOf(storage.getCurrentGroup().getGroupId())) && type.equalsIgnoreCase("chu")) {
							// The global chatNotificationsCleared flag is set once any matching
							// notification is deleted.
							AppConfig.chatNotificationsCleared = true;
							notificationDao.delete(notifications.get(i));
						}
					}
				} catch (Exception e) {
					logError(e);
				}
			}
		};
		thread.start();
	}

	/** The activity screen layout, other than the menu, is configured here. */
	private void applyLayout() {
		// The Thread is only used as a Runnable here and runs on the UI thread; it is never
		// started. Sizes come from toScaledWidth and toScaledHeight, so the layout scales with the
		// screen.
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {

					// The client name and avatar are filled in only for a logged-in session;
					// otherwise the menu section keeps its layout visibility.
					if (sessionManager.isLoggedIn()) {
						menuSection.setVisibility(View.VISIBLE);
						clientNameView.setText(sessionManager.getFullName());
						avatarLoader = new BitmapLoader(GroupChat.this);
						clientImageView.getLayoutParams().width = toScaledWidth(44);
						clientImageView.getLayoutParams().height = toScaledWidth(44);
						avatarLoader.loadImage(GroupChat.this,
								sessionManager.getClientImageUrl(),
								clientImageView, 50, 50, true, true, false);
					}

					menuSection
							.setPadding(
									toScaledWidth(10),
									toScaledHeight(10),
									toScaledWidth(10),
									toScaledHeight(10));

					menuLayout.setPadding(toScaledWidth(5), 0, 0, 0);

					findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);

					headerView.setPadding(0, toScaledWidth(8), 0,
							toScaledWidth(8));
					loadButton.getLayoutParams().width = toScaledWidth(130);
					loadButton.getLayoutParams().height = toScaledWidth(30);
					loadButton.setTypeface(storage.getFonts().titleTypeface);
					loadButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(12));

					clientNameView.setTypeface(storage.getFonts().labelTypeface);
					clientNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(12));

					View titleBar = findViewById(R.id.lltitle);
					titleBar.getLayoutParams().height = toScaledHeight(44);
					titleBar.setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);

					// Pins the message body between the title bar and the input section, so the
					// list never sits under the input row.
					RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					bodyParams.addRule(RelativeLayout.BELOW, R.id.lltitle);
					bodyParams.addRule(RelativeLayout.ABOVE,
							R.id.rl_chat_edit_section);
					bodySection.setLayoutParams(bodyParams);

					// titleView is first assigned here, and onNewIntent relies on that when it
					// sets the group name.
					titleView = findViewById(R.id.txttitle);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(15));
					titleView.setTypeface(storage.getFonts().titleTypeface);
					titleView.setText(storage.getCurrentGroup().getGroupName()
							.toUpperCase());
					if (getString(R.string.nav_ttl_sml).equalsIgnoreCase("1")) {
						titleView.setText(storage.getCurrentGroup().getGroupName());
					}

					ImageView menuButton = findViewById(R.id.txtButton);
					menuButton.getLayoutParams().width = toScaledWidth(30);
					menuButton.getLayoutParams().height = toScaledWidth(30);
					menuButton.setOnClickListener(GroupChat.this);

					ImageView infoButton = findViewById(R.id.img_memberinfo);
					infoButton.getLayoutParams().width = toScaledWidth(30);
					infoButton.getLayoutParams().height = toScaledWidth(30);
					infoButton.setOnClickListener(GroupChat.this);

					inputSection.getLayoutParams().height = toScaledHeight(50);

					// The input width is the screen width minus 45 scaled units, which leaves room
					// for the send button beside it.
					LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
							(AppConfig.screenWidth - toScaledWidth(45)),
							toScaledHeight(28));
					textParams.setMargins(toScaledWidth(8), 0, 0, 0);
					commentInput.setLayoutParams(textParams);
					commentInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							toScaledWidthFloat(15));
					commentInput
							.setPadding(toScaledWidth(5), 0, 0, 0);
					commentInput.setTypeface(storage.getFonts().inputTypeface);

					RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
							toScaledWidth(25), toScaledHeight(25));
					sendButton.setLayoutParams(buttonParams);

				} catch (Exception e) {
					hideSpinner();
					logError(e);
					restartApp();
				}
			}
		});

	}

	/** Pull the previous messages from the server and display them. */
	public void loadMessages(final boolean justJoined) {
		// Each call starts a new worker thread and replaces the stored reference.
		loadThread = new Thread() {
			@Override
			public void run() {
				try {
					// The spinner is shown only for a load the user asked for with the load
					// button, not for the silent first page.
					if (!justJoined) {
						showLoading();
					}
					JSONObject jsonParam = new JSONObject();

					jsonParam.put("ver", AppConfig.versionName);
					jsonParam.put("action", "load_prev");
					jsonParam.put("dev", "AP");
					if (justJoined) {
						// The first page asks for 3 messages; other pages send no count.
						jsonParam.put("cnt", "3");
					}

					jsonParam.put("gid", storage.getCurrentGroup().getGroupId());
					jsonParam.put("member_id",
							sessionManager.getMemberId());
					jsonParam.put("username",
							sessionManager.getUsername());
					jsonParam.put("password",
							sessionManager.getPassword());

					// The date is the timestamp of the oldest message shown, or the current time
					// when the list is empty, so each request asks for the page before the top of
					// the list.
					if (messages != null) {
						if (messages.size() == 0) {
							jsonParam.put("date",
									String.valueOf(System.currentTimeMillis()));
						} else {
							jsonParam.put("date",
									messages.get(0).getTimestamp());
						}
					}
					JSONObject response = null;
					int attempts = 0;
					// Posts at most 3 times, stopping at the first non-null reply. If all three
					// are null, nothing is added and only the spinner is hidden.
					do {
						response = HttpJsonClient
								.postJson(false, AppConfig.baseUrl, jsonParam);
						attempts++;
					} while (attempts < 3 && response == null);

					if (response != null) {
						if (response.optString("check").equalsIgnoreCase(
								"Success")) {
							response.getJSONArray("messages");
							lastResponse = response;
							JSONArray page = response
									.getJSONArray("messages");
							// The last element of the page becomes lastMessageId, which is sent
							// with the next chat_insert.
							if (lastResponse.getJSONArray("messages").length() > 0) {
								lastMessageId = lastResponse
										.getJSONArray("messages")
										.getJSONObject(
												lastResponse.getJSONArray(
														"messages").length() - 1)
										.getString("mid");

							}
							// The page is walked from end to start and each item is inserted at
							// index 0. For page [A, B, C], C goes in first, then B, then A, so the
							// list reads A, B, C followed by the older top. addMessage posts its
							// work to the UI thread in call order, so this order holds.
							for (int i = page.length() - 1; i >= 0; i--) {
								addMessage(page.getJSONObject(i), false);
							}
						} else if (response.optString("msg", "").equalsIgnoreCase("72")) {
							if (storage.getCurrentGroup().getGroupType().equalsIgnoreCase("rstd")) {
								removeGroupAndOpenView();
							} else {
								openGroupViewAfterReject();
							}
						} else if (response.optString("msg", "").equalsIgnoreCase("75")) {
							removeGroupAndOpenView();
						} else if (response.optString("msg", "").equalsIgnoreCase("74")) {
							if (storage.getCurrentGroup().getGroupType().equalsIgnoreCase("rstd")) {
								removeGroupAndOpenView();
							} else {
								openGroupViewAfterReject();
							}
						} else if (response.optString("msg", "").equalsIgnoreCase("73")) {
							if (storage.getCurrentGroup().getGroupType().equalsIgnoreCase("rstd")) {
								removeGroupAndOpenView();
							} else {
								openGroupViewAfterReject();
							}
						}
						// Auto-scroll is turned off so prepending an older page does not jump the
						// list to the bottom.
						setTranscriptMode(false);
						// Only a hasmore of "n" removes the header. A missing field gives "" from
						// optString, so the load button stays.
						hideLoadHeader(response.optString("hasmore"));
					}
					hideSpinner();
				} catch (Exception e) {
					hideSpinner();
					logError(e);
				}
			}
		};
		loadThread.start();
	}

	/**
	 * true makes the list always scroll to new items, for live or sent messages; false stops
	 * auto-scroll, for history pages.
	 */
	private void setTranscriptMode(final boolean scroll) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chatList != null) {
					chatList.setTranscriptMode(scroll ? AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL
							: AbsListView.TRANSCRIPT_MODE_DISABLED);
				}
			}
		});
	}

	private void hideLoadHeader(final String hasMore) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Once removed, the header with the load button is not added back anywhere in this
				// class.
				if (hasMore.equalsIgnoreCase("n")) {
					chatList.removeHeaderView(headerView);
				}
			}
		});
	}

	private void removeGroupAndOpenView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reads every stored group in id order and drops the first entry whose group id
				// equals the current one, comparing null-safely. It then empties the table and
				// writes the rest back in one transaction.
				List<Group_Table> groups = groupDao.queryBuilder().orderAsc(Group_Table_Dao.Properties.Id).list();
				Long groupId = storage.getCurrentGroup().getGroupId();
				for (int i = 0; i < groups.size(); i++) {
					if (groupId == null ? groups.get(i).getGroupId() == null
							: groupId.equals(groups.get(i).getGroupId())) {
						groups.remove(i);
						break;
					}
				}
				groupDao.deleteAll();
				groupDao.insertInTx(groups);
				hideKeyboard(commentInput);
				// The group's chat session is removed only if the session manager exists and still
				// holds it, so a repeated removal does nothing.
				if (storage.getChatSessionManager() != null
						&& storage.getChatSessionManager().getSession(storage.getCurrentGroup().getGroupId().longValue()) != null) {
					storage.getChatSessionManager().removeSession(storage.getCurrentGroup().getGroupId().longValue());
				}

				Intent intent = new Intent(GroupChat.this,
						GroupViewActivity.class);
				// CLEAR_TOP brings the group view forward and finishes any activities stacked
				// above an existing instance of it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	/**
	 * Called from the load worker thread, so unlike removeGroupAndOpenView it runs off the UI
	 * thread. It keeps the group but stores its status as "n_rqd" before removing its session and
	 * opening the group view.
	 */
	private void openGroupViewAfterReject() {
		Group_Table group=storage.getCurrentGroup();
		group.setGroupStatus("n_rqd");
		groupDao.insertOrReplace(group);

		if (storage.getChatSessionManager() != null
				&& storage.getChatSessionManager().getSession(storage.getCurrentGroup().getGroupId().longValue()) != null) {
			storage.getChatSessionManager().removeSession(storage.getCurrentGroup().getGroupId().longValue());
		}

		Intent intent = new Intent(GroupChat.this, GroupViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/** Add a message to the start or the end of the chat list. */
	private void addMessage(final JSONObject message, final boolean append) {
		// Runs on the UI thread because it changes the list behind the adapter. Live messages,
		// sent messages and history all pass through here.
		GroupChat.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String text = "";
				try {
					// The "msg" field is Base64 text without line wrapping. If it is missing or
					// fails to decode, the message is still added with empty text.
					byte[] decoded = Base64.decode(message.getString("msg"),
							Base64.NO_WRAP);
					text = new String(decoded);
				} catch (Exception e) {
					logError(e);
					hideSpinner();
				}
				try {
					// Missing fields get defaults: mid "0", the current time as timestamp, and
					// "noname" or "noavatar" for the sender fields.
					currentMessage = new GroupChatMessage(
							message.optString("mid", "0"),
							message.optString("tstmp", Long.toString(System.currentTimeMillis())),
							message.optString("name", "noname"),
							text,
							message.optString("avtar", "noavatar"),
							message.optString("full_name", "noname"));
					// append puts live and sent messages at the end. Otherwise the message goes to
					// index 0, where history pages are built up.
					if (append) {
						messages.add(currentMessage);
					} else {
						messages.add(0, currentMessage);
					}
				} catch (Exception e) {
					logError(e);
					hideSpinner();
				}
				// The adapter is null after releaseResources, so it is notified only while it
				// exists.
				if (messageAdapter != null) {
					messageAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	/** Disable or re-enable the message send UI elements. */
	private void toggleInputLock() {
		// Flips the lock and the enabled state of the input together, so the text box is disabled
		// exactly while the menu is open.
		if (inputLocked) {
			commentInput.setEnabled(true);
			inputLocked = false;
		} else {
			inputLocked = true;
			commentInput.setEnabled(false);
		}
	}

	/** Respond to "button" clicks, such as opening the member info. */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtButton:
			// The lock is taken before the menu opens; a closing swipe or onActivityResult flips
			// it back.
			toggleInputLock();
			logSelectContent(ScreenName.GroupChat.name(),
					ClickEvent.MENU_BUTTON_PRESS.name());
			buildMenu(ScreenName.GroupChat.name(), tracksLayout);
			toggleSlidingMenu();
			break;

		case R.id.ChatSubmitBtn:
		case R.id.rl_ChatSubmitBtn:
			logSelectContent(ScreenName.GroupChat.name(),
					ClickEvent.CHAT_SEND_BUTTON.name());
			submitComment();

			break;
		case R.id.img_memberinfo: {
			Intent memberInfoIntent = new Intent(GroupChat.this, MemberInfo.class);
			memberInfoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(memberInfoIntent);
			overridePendingTransition(R.anim.slideinfromright,
					R.anim.slideouttoleft);
			break;
		}
		case R.id.load_button:
			// A load starts only when the menu is closed and no spinner is running. An infinitely
			// repeating animation reports hasEnded only after it is cancelled, so in practice this
			// waits for hideSpinner to set the field back to null.
			if (!inputLocked) {
				if (spinnerAnimation != null) {
					if (spinnerAnimation.hasEnded()) {
						loadMessages(false);
					}
				} else {
					loadMessages(false);
				}
			}
			break;
		}
	}

	public void submitComment() {
		// Text made only of spaces fails the trim check and shows the red comment_required error
		// instead of sending.
		if ((!commentInput.getText().toString().equals(""))
				&& (commentInput.getText().toString().trim().length() > 0)) {
			commentInput.setError(null);
			// While a send is in flight canSend is false, so extra taps are ignored without any
			// error.
			if (canSend) {
				canSend = false;
				sendComment();
			}
		} else {
			commentInput.setError(Html
					.fromHtml("<font color='red'>"
							+ getString(R.string.comment_required)
							+ "</font>"));
			commentInput.requestFocus();
		}
	}

	/** Send the comment text to the server and display it in the comment view. */
	public void sendComment() {
		// Runs the network post on a worker thread. Unlike the history load, it makes a single
		// attempt.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					if (sessionManager.isLoggedIn()) {
						showSendSpinner();

						JSONObject jsonParam = new JSONObject();
						jsonParam.put("ver", AppConfig.versionName);
						jsonParam.put("action", "chat_insert");
						jsonParam.put("dev", "AP");
						jsonParam.put("gid", storage.getCurrentGroup().getGroupId());
						jsonParam.put("member_id",
								sessionManager.getMemberId());
						jsonParam.put("mid", lastMessageId);
						pendingText = commentInput.getText().toString();
						// The text is sent as UTF-8 bytes encoded in Base64 without wrapping, the
						// same form addMessage decodes.
						jsonParam.put("msg", Base64.encodeToString(
								pendingText.getBytes("UTF-8"), Base64.NO_WRAP));
						jsonParam.put("username",
								sessionManager.getUsername().toString());
						jsonParam.put("password",
								sessionManager.getPassword());

						JSONObject response = HttpJsonClient.postJson(false,
								AppConfig.baseUrl, jsonParam);
						try {
							onCommentPosted(response);
							canSend = true;
						} catch (Exception e) {
							logError(e);
							// A failure while handing the reply over is treated like a null reply,
							// which shows the error dialog.
							onCommentPosted(null);
						}
					} else {
						// When no user is logged in, nothing is sent and the gate is simply
						// reopened.
						canSend = true;
					}
				} catch (Exception e) {
					logError(e);
					hideSpinner();
					canSend = true;
				}
			}
		});

		thread.start();
	}

	/** After posting a message to the server, display it. */
	public void onCommentPosted(final JSONObject result) {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				try {
					if (result != null) {
						// Only a check of "success", in any case, echoes the message. Any other
						// reply just hides the spinner.
						if (result.optString("check").equalsIgnoreCase(
								"success")) {

							// Builds a message in the same shape as server messages, so addMessage
							// and the channel can treat it like any other. The server's mid and
							// timestamp are used when present.
							JSONObject message = new JSONObject();
							message.put("mid", result.optString("mid", "0"));
							message.put("msg",
									Base64.encodeToString(pendingText
											.getBytes("UTF-8"), Base64.NO_WRAP));
							message.put(
									"tstmp",
									result.optString("tstmp",
											Long.toString(System
													.currentTimeMillis())));
							// The stored username is Base64-decoded to give the sender name shown
							// on the message.
							byte[] bytes = Base64.decode(
									sessionManager.getUsername(), Base64.NO_WRAP);
							message.put("name",
									new String(bytes));
							message.put("avtar",
									sessionManager.getClientImageUrl());
							message.put("full_name",
									sessionManager.getFullName());
							message.put("gid",
									storage.getCurrentGroup().getGroupId()
											.toString());

							// The message is passed to the group's channel session before it is
							// added locally at the end of the list.
							storage.getChatSessionManager()
									.getSession(storage.getCurrentGroup().getGroupId().longValue())
									.trigger(message);
							addMessage(message, true);
							setTranscriptMode(true);
							hideSpinner();
							if (commentInput != null) {
								commentInput.setText("");
							}
						}
					} else {
						// A null reply, from a failed post or a failure handing it over, shows a
						// non-cancelable dialog whose only button closes it.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								GroupChat.this);
						builder.setMessage(getResources().getString(
								R.string.err_post_cmt))
								.setCancelable(false)
								.setPositiveButton(
										getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
															DialogInterface dialog,
															int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
					hideSpinner();
					// The send button is made visible on every path through the try block, after
					// the spinner is hidden.
					sendButton.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					logError(e);
					hideSpinner();
				}
			}
		});
	}

	@Override
	public void showLoading() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					sendButton.setVisibility(View.GONE);
					loadingIcon.setVisibility(View.VISIBLE);
					commentInput.setEnabled(false);
					// Spins the loading icon about its own center, repeating without end at 2000
					// ms per cycle with a linear speed, until hideSpinner cancels it. The input
					// stays disabled meanwhile.
					spinnerAnimation = new RotateAnimation(0f, 1432f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					spinnerAnimation.setInterpolator(new LinearInterpolator());
					spinnerAnimation.setRepeatCount(Animation.INFINITE);
					spinnerAnimation.setDuration(2000);
					loadingIcon.setAnimation(spinnerAnimation);
					loadingIcon.startAnimation(spinnerAnimation);
				} catch (Exception e) {
					logError(e);
					hideSpinner();
				}
			}
		});
	}

	/** Release resources. */
	private void releaseResources() {
		try {
			AppConfig.groupChatVisible = false;
			inputLocked = false;
			if (messageAdapter != null) {
				messageAdapter.notifyDataSetInvalidated();
			}
			messageAdapter = null;
			if (messages != null) {
				messages.clear();
			}
			messages = null;
			clearViewRefs();
			if (storage != null) {
				// The session is looked up by the current group id, so its listener must be
				// cleared before the current group is set to null below. After that, live messages
				// no longer reach this screen.
				if ((storage.getChatSessionManager() != null && storage.getChatSessionManager().getSession(storage.getCurrentGroup().getGroupId().longValue()) != null)) {
						storage.getChatSessionManager().getSession(storage.getCurrentGroup().getGroupId().longValue()).clearListener();
				}
				storage.setCurrentGroup(null);
			}
		} catch (Exception e) {
			logError(e);
		}
	}

	/** Release activity layout resources. */
	private void clearViewRefs() {
		chatList = null;
		sendButton = null;
		commentInput = null;
		bodySection = null;
		inputSection = null;
	}

	/**
	 * Unlock the input controls after returning from a link to another page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the listed request codes, toggleInputLock flips the lock back and the menu is
		// closed. Other codes pass straight to the base class.
		switch (requestCode) {
		case 2001:
		case 2002:
		case 2003:
		case 2004:
		case 2005:
		case 2008:
		case 2010:
		case 2011:
		case 2012:
		case 2013:
		case 2014:
		case 2015:
		case 2016:
		case 2018:
		case 2019:
		case 2020:
		case 2021: {
			toggleInputLock();
			closeSlidingMenu();
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Hide the onscreen keyboard when using a standard input control. */
	@Override
	public void hideKeyboard(EditText editText) {
		try {
			// The input method manager is fetched once and cached for later calls.
			if (inputMethodManager == null) {
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			inputMethodManager.hideSoftInputFromWindow(
					editText.getWindowToken(), 0);
		} catch (Exception ex) {
			logError(ex);
		}
	}

	/** Handle the menu and back keys. */
	@Override
	public void onKeyUnhandled(int keyCode, KeyEvent event) {
		/** Open the menu on the menu button press. */
		if ((keyCode == KeyEvent.KEYCODE_MENU)) {
			// The hardware menu key takes the same path as the menu button.
			toggleInputLock();
			logSelectContent(ScreenName.GroupChat.name(),
					ClickEvent.MENU_BUTTON_PRESS.name());
			buildMenu(ScreenName.GroupChat.name(), tracksLayout);
			toggleSlidingMenu();
		} else
		/** Return to home screen or previous screen on the back button press. */
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			hideKeyboard(commentInput);
			// When the screen was opened from a notification and the start page has not been
			// shown, the start screen is launched, or brought to the front if it already exists,
			// before this screen finishes. The flag is then cleared so this happens only once.
			if (openedFromNotification && !AppConfig.startPageShown) {
				Intent intent = resolveStartIntent();
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				openedFromNotification = false;
			}
			finish();
			overridePendingTransition(R.anim.slideinfromleft,
					R.anim.slideouttoright);
		}
	}

	/**
	 * Sends the comment when an Enter key event follows a preceding key event,
	 * so that only every second event triggers a send.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((enterPending) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			enterPending = false;
			logSelectContent(ScreenName.GroupChat.name(),
					ClickEvent.CHAT_SEND_BUTTON.name());

			submitComment();
		} else {
			enterPending = true;
		}
		// Returning false leaves the key event to the view's normal handling, so Enter still
		// reaches the text box.
		return false;
	}

	/** Animate the send button with a spinner after the user taps it. */
	public void showSendSpinner() {
		// Works like showLoading, but a failure here is only logged and the spinner is not hidden.
		runOnUiThread(new Thread() {
			public void run() {
				try {
					sendButton.setVisibility(View.GONE);
					loadingIcon.setVisibility(View.VISIBLE);
					commentInput.setEnabled(false);
					spinnerAnimation = new RotateAnimation(0f, 1432f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					spinnerAnimation.setInterpolator(new LinearInterpolator());
					spinnerAnimation.setRepeatCount(Animation.INFINITE);
					spinnerAnimation.setDuration(2000);
					loadingIcon.setAnimation(spinnerAnimation);
					loadingIcon.startAnimation(spinnerAnimation);
				} catch (Exception e) {
					logError(e);
				}
			}
		});
	}

	/** Stop and remove the loading spinner from the send button. */
	public void hideSpinner() {
		runOnUiThread(new Thread() {
			public void run() {
				try {
					// The animation is cancelled only while it is still running; an infinite
					// spinner is always still running until then.
					if (spinnerAnimation != null && !spinnerAnimation.hasEnded()) {
						spinnerAnimation.cancel();

					}
					loadingIcon.setAnimation(null);
					loadingIcon.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
					// Setting the field back to null is what lets the load button start another
					// page.
					spinnerAnimation = null;
					commentInput.setEnabled(true);
				} catch (Exception e) {
					logError(e);
					// If hiding fails, the send button is still made visible when it exists, so
					// the user is not left without it.
					if (sendButton != null) {
						sendButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Toggle the menu with a horizontal swipe and consume horizontal scrolls,
	 * or any scroll while the input is locked.
	 */
	private class SwipeGestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
			// A scroll is consumed when it moves more sideways than up or down, or whenever the
			// menu is open. For example, distanceX 12 and distanceY 5 is consumed, which keeps the
			// list from scrolling.
			if ((Math.abs(distanceX) > Math.abs(distanceY)) || inputLocked) {
				return true;
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						float velocityY) {
			try {
				// A fling from right to left of more than 100 pixels at more than 150 pixels per
				// second closes the menu, but only when it is open. For example, a fling from x
				// 300 to x 150 at velocity -400 qualifies.
				if (e1.getX() - e2.getX() > 100
						&& Math.abs(velocityX) > 150) {
					if (inputLocked) {
						toggleInputLock();
						toggleSlidingMenu();
						return true;
					}
				} else if (e2.getX() - e1.getX() > 100
						&& Math.abs(velocityX) > 150) {
					if (!inputLocked) {
						toggleInputLock();
						buildMenu(ScreenName.GroupChat
								.name(), tracksLayout);
						toggleSlidingMenu();
						return true;
					}
				}
			} catch (Exception e) {
				logError(e);
			}
			// An unconsumed fling, or one whose direction does not match the menu state, returns
			// false so the list handles the event normally.
			return false;
		}
	}

}
