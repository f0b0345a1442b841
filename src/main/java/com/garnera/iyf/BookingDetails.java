/*
 * Shows the bookable time slots of one selected resource for a chosen date and lets a user book an
 * available slot. On first start onPostStart reads the resource id from storage, sets today's
 * date, styles the views and calls loadSlots. loadSlots posts a request on a background thread,
 * tries up to three times, and hands the parsed slots to showSlots on the UI thread. The date
 * picker, requested as dialog 1111, writes a date not before today into selectedDateView and
 * reloads. Tapping an available row asks for confirmation and posts a booking, whose outcome
 * showBookingResult shows on that row and in a dialog. The menuOpen flag, flipped by the menu
 * button, the menu key and horizontal flings, blocks row clicks and the picker while the sliding
 * menu is open.
 */
package com.garnera.iyf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.adapter.BookingDetailsAdapter;
import com.garnera.config.AppConfig;
import com.garnera.config.TrackingIds.ClickEvent;
import com.garnera.config.TrackingIds.ScreenName;
import com.garnera.model.BitmapLoader;
import com.garnera.model.BookingDetailItem;
import com.garnera.net.HttpJsonClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener: onClick handles the menu button and the client image,
 * which styleViews and onCreate register with this.
 */
public class BookingDetails extends HomeBaseActivity {

	/**
	 * English month abbreviations indexed by Calendar.MONTH, where 0 is January. The shown date is
	 * built from them as day-Mon-year with a trailing space, e.g. "5-Mar-2024 ", which the English
	 * dd-MMM-yyyy parser in loadSlots and the picker can read back.
	 */
	public final static String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
			"Nov", "Dec" };
	private LinearLayout dateButtonLayout = null, datePickerLayout = null;
	private TextView selectedDateView = null, resourceView = null;
	private ImageView menuButton = null;
	/**
	 * Date last chosen in the picker, with a zero-based month as in Calendar; these values seed
	 * the picker dialog when it is created.
	 */
	private int year, month, day;

	/**
	 * Cleared by onRestart, so onPostStart sets up the screen and loads slots only on the first
	 * start of this instance.
	 */
	private boolean firstLoad = true;
	/**
	 * currentDate holds today as dd-MMM-yyyy in English and is the reference for past-date checks.
	 * selectedDateEpoch is the date sent in the slot request, in seconds. resourceType and
	 * resourceName come from the last successful response and appear in resourceView and in
	 * booking messages.
	 */
	private String currentTime = null, currentDate = null, selectedDateEpoch = null, resourceType = null,
			resourceName = null;
	private ListView slotListView = null;

	/**
	 * Emptied together with the slots in clearSlots and dropped in onPreDestroy.
	 */
	public Vector<View> cachedViews = new Vector<View>();
	private BookingDetailsAdapter slotAdapter = null;
	public String resourceId = null;
	/**
	 * Replaced as a whole by each successful load and read by showSlots and onSlotClicked, where a
	 * row's position indexes it.
	 */
	private ArrayList<BookingDetailItem> slots = new ArrayList<>();
	private GestureDetector gestureDetector = null;
	private RelativeLayout menuContainer = null;
	private LinearLayout menuLayout = null, tracksLayout = null;
	private TextView clientNameView = null;
	private ImageView clientImageView = null;
	private BitmapLoader imageLoader = null;
	/**
	 * menuOpen mirrors the sliding menu as toggled in this class; pickerAvailable decides whether
	 * onCreateDialog builds the date picker.
	 */
	private boolean menuOpen = false, pickerAvailable = true;
	private Thread loadThread = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setLayouts(R.layout.sliding_menu, R.layout.booking_details);
		this.setSlideDuration(300L);
		this.setMenuMode(MENU_LEFT);

		super.onCreate(savedInstanceState);

		this.updateScreenMetrics();

		// Bind our components to resources

		this.menuButton = this.findViewById(R.id.imgmenuButton);
		this.dateButtonLayout = this.findViewById(R.id.ll2);
		this.selectedDateView = this.findViewById(R.id.txt_selected_date);
		this.resourceView = this.findViewById(R.id.txt_resource);
		this.slotListView = this.findViewById(R.id.lv_booking_rq);
		this.slotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on rows are ignored while the sliding menu is open.
				if (!menuOpen)
					onSlotClicked(view, position);
			}

		});

		this.tracksLayout = this.findViewById(R.id.tracks);
		this.menuContainer = this.findViewById(R.id.rr_menu);
		this.menuLayout = this.findViewById(R.id.ll_menu);
		this.clientImageView = this.findViewById(R.id.img_client);
		this.clientImageView.setOnClickListener(this);
		this.clientNameView = this.findViewById(R.id.tv_client_name);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Resets the app locale to the language stored in the session, so a configuration change
		// keeps the chosen language; the screen is then restyled and the list rebuilt for the new
		// metrics.
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(sessionManager.getLanguage());
		res.updateConfiguration(conf, dm);

		this.handleLowMemory();
		this.updateScreenMetrics();
		this.styleViews();
		this.showSlots();
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onPostStart() {
		this.handleLowMemory();

		// Setup runs only once; a later start after onRestart skips it, so the chosen date and
		// list stay. On any failure the error is logged and the app is restarted.
		if (this.firstLoad) {
			try {

				this.resourceId = this.storage.getSelectedItem().getId();
				this.styleViews();

				this.gestureDetector = new GestureDetector(new GestureHandler());

				// get current date
				Calendar now = Calendar.getInstance();

				this.year = now.get(Calendar.YEAR);
				this.month = now.get(Calendar.MONTH);
				this.day = now.get(Calendar.DAY_OF_MONTH);
				// currentTime and currentDate are captured here; since this block runs once,
				// currentDate stays the reference for today while this activity lives.
				this.currentTime = new SimpleDateFormat("h:mm:ss a").format(now.getTime());
				this.currentDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(now.getTime());

				// set the text view to current date
				this.selectedDateView.setText(this.day + "-" + monthNames[this.month] + "-" + this.year + " ");

				this.loadSlots();

				// detect a swipe track and attempt to open the menu
				// or close the menu, swipe right for open swipe left for close
				View.OnTouchListener touchListener = new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return gestureDetector.onTouchEvent(event);
					}
				};
				// The list's touch events go to the gesture detector first. When it returns true,
				// as for a mostly horizontal scroll, the list does not scroll and the event serves
				// to open or close the menu.
				this.slotListView.setOnTouchListener(touchListener);
			} catch (Exception ex) {
				logError(ex);
				this.restartApp();
			}
		}
	}

	@Override
	protected void onRestart() {
		this.firstLoad = false;
		super.onRestart();
	}

	private void styleViews() {
		// The Thread is used only as a Runnable: runOnUiThread runs its run method on the UI
		// thread and it is never started. Sizes are scaled from design units through toScaledWidth
		// and toScaledHeight.
		this.runOnUiThread(new Thread() {

			@Override
			public void run() {
				try {
					// Client name and photo appear only for a logged-in user; the photo is sized
					// square from the width scale.
					if (sessionManager.isLoggedIn()) {
						menuContainer.setVisibility(View.VISIBLE);
						clientNameView.setText(sessionManager.getFullName());
						imageLoader = new BitmapLoader(BookingDetails.this);
						clientImageView.getLayoutParams().width = toScaledWidth(44);
						clientImageView.getLayoutParams().height = toScaledWidth(44);
						imageLoader.loadImage(BookingDetails.this, sessionManager.getClientImageUrl(), clientImageView, 50,
								50, true, true, false);
					}

					menuContainer.setPadding(toScaledWidth(10), toScaledHeight(10), toScaledWidth(10),
							toScaledHeight(10));
					menuLayout.setPadding(toScaledWidth(5), 0, 0, 0);

					findViewById(R.id.vMenuSeperator1).getLayoutParams().height = toScaledHeight(1);

					clientNameView.setTypeface(storage.getFonts().nameTypeface);
					clientNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));

					findViewById(R.id.lltitle).getLayoutParams().height = toScaledHeight(44);
					findViewById(R.id.lltitle).setPadding(toScaledWidth(10), 0, toScaledWidth(10), 0);
					TextView title = findViewById(R.id.txttitle);
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(17));
					title.setTypeface(storage.getFonts().titleTypeface);

					dateButtonLayout.setPadding(toScaledWidth(5), toScaledHeight(5), toScaledWidth(5),
							toScaledHeight(5));
					// The date row, the picker layout and the picker icon all request dialog 1111,
					// which onCreateDialog turns into the date picker.
					dateButtonLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDialog(1111);
						}
					});

					resourceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(14));
					resourceView.setTypeface(storage.getFonts().bodyTypeface);
					resourceView.setPadding(toScaledWidth(5), toScaledHeight(5), toScaledWidth(5), toScaledHeight(5));

					TextView dateLabel = findViewById(R.id.txt_date);
					dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
					dateLabel.setTypeface(storage.getFonts().bodyTypeface);
					dateLabel.setPadding(0, 0, toScaledWidth(20), 0);

					selectedDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
					selectedDateView.setTypeface(storage.getFonts().bodyTypeface);
					selectedDateView.setPadding(toScaledWidth(20), 0, 0, 0);

					datePickerLayout = findViewById(R.id.ll_DatePicker);
					datePickerLayout.setPadding(toScaledWidth(5), toScaledHeight(5), toScaledWidth(5),
							toScaledHeight(5));
					datePickerLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDialog(1111);
						}
					});

					ImageView datePickerImage = findViewById(R.id.imgDatePicker);
					datePickerImage.getLayoutParams().width = toScaledWidth(20);
					datePickerImage.getLayoutParams().height = toScaledWidth(20);

					datePickerImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDialog(1111);
						}
					});

					TextView slotsLabel = findViewById(R.id.txt_slots);
					slotsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledWidthFloat(12));
					slotsLabel.setTypeface(storage.getFonts().bodyTypeface);
					slotsLabel.setPadding(toScaledWidth(5), toScaledHeight(5), toScaledWidth(5), toScaledHeight(5));

					menuButton.getLayoutParams().width = toScaledWidth(28);
					menuButton.getLayoutParams().height = toScaledWidth(28);
					menuButton.setOnClickListener(BookingDetails.this);
				} catch (Exception ex) {
					logError(ex);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Flips the local menuOpen flag, then builds the menu into tracksLayout and slides it; the
		// menu key in onKeyUnhandled takes the same steps.
		case R.id.imgmenuButton: {
			this.toggleMenu();
			this.logSelectContent(ScreenName.BookingDetails.name(),
					ClickEvent.BOOKING_DTL_MENU_BUTTON_PRESS.name());
			this.buildMenu(ScreenName.BookingDetails.name(), this.tracksLayout);
			this.toggleSlidingMenu();
		}
			break;
		case R.id.img_client: {
			this.openAvatarSettings(ScreenName.BookingDetails.name());
		}
			break;
		}
	}

	/**
	 * Called by onPostStart and after each accepted date pick.
	 */
	public void loadSlots() {
		// Loads slots for the date shown in selectedDateView on a new thread. They are gathered in
		// a new list, so the list a shown adapter holds never changes off the UI thread.
		this.loadThread = new Thread() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				try {
					showLoading();

					// The shown date is built from the English monthNames, so it is read in English.
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
					// currentDate uses the same format, so equality here means the shown date is
					// today.
					Date today = sdf.parse(currentDate);
					Date selectedDate = sdf.parse(selectedDateView.getText().toString());

					// Only today's date keeps the date picker available; any other date sets
					// pickerAvailable to false, which makes onCreateDialog return no picker.
					if (today.equals(selectedDate)) {
						// DateFormat.parse stops once the pattern is matched, so the appended time
						// is not read and the result is midnight of the shown day in the default
						// time zone.
						String dateNow = selectedDateView.getText().toString() + currentTime;
						SimpleDateFormat dateNowFormat = new SimpleDateFormat("dd-MMM-yyyy ", Locale.ENGLISH);
						Date selectedDateTime = dateNowFormat.parse(dateNow);

						// Milliseconds are cut to whole seconds, e.g. a Date at 1700000000000 ms
						// gives "1700000000".
						selectedDateEpoch = String.valueOf(selectedDateTime.getTime() / 1000L);
						pickerAvailable = true;
					} else {
						pickerAvailable = false;
						selectedDateEpoch = String.valueOf(selectedDate.getTime() / 1000L);
					}

					// server call
					JSONObject response = null;
					// Credentials are added to the request only for a logged-in user.
					JSONObject request = new JSONObject();
					request.put("ver", AppConfig.versionName);
					request.put("action", "resource_booking_details");
					request.put("dev", "AP");
					request.put("resource_id", resourceId);
					request.put("date", selectedDateEpoch);
					request.put("mem_id", sessionManager.getMemberId());
					if (sessionManager.isLoggedIn()) {
						request.put("username", sessionManager.getUsername());
						request.put("password", sessionManager.getPassword());
					}
					
					// count becomes 1, 2 and 3 after each try. A null reply is therefore retried
					// at most twice, and the loop ends at the first non-null reply.
					int count = 0;
					do {
						response = HttpJsonClient
								.postJson(false, AppConfig.baseUrl, request);
					} while (++count < 3 && response == null);
					
					if (response != null) {
						// A check value other than Success, or a null reply, only hides the
						// loading indicator; the previous list and resource text stay.
						if (response.get("check").toString().equalsIgnoreCase("Success")) {

							JSONObject details = response.getJSONObject("resource_booking_details");
							resourceType = details.getString("resource_type");
							resourceName = details.getString("resource");
							String date = details.getString("date");

							// The server's date, in seconds, is formatted with a two-digit year in
							// the default locale and written to the shown date on the UI thread;
							// this also overwrites currentTime.
							currentTime = new SimpleDateFormat("dd-MMM-yy").format(new Date((Long.valueOf(date) * 1000L)));

							setSelectedDate(currentTime);

							// The picker stays available only when the server returns the same
							// epoch string that was sent.
							if (selectedDateEpoch.equalsIgnoreCase(date)) {
								pickerAvailable = true;
							} else {
								pickerAvailable = false;
							}

							JSONArray slotsJson = details.getJSONArray("slots");
							ArrayList<BookingDetailItem> loaded = new ArrayList<>();
							// Each slot becomes an item numbered from 1 in response order.
							// slotbegin and slotend are kept as given, and onSlotClicked later
							// reads them as epoch seconds.
							for (int i = 0; i < slotsJson.length(); i++) {
								JSONObject slot = slotsJson.getJSONObject(i);

								String slotBegin = slot.getString("slotbegin");
								String slotEnd = slot.getString("slotend");
								String status = slot.getString("status");
								
								BookingDetailItem item = new BookingDetailItem((i + 1L), slotBegin, slotEnd, status);
								loaded.add(item);
							}
							// The new list is swapped in before showSlots posts to the UI thread,
							// where a fresh adapter is built on it.
							slots = loaded;
							showSlots();
						} else {
							hideLoading();
						}

					} else {
						hideLoading();
					}
				} catch (final Exception ex) {
					logError(ex);
					hideLoading();
				}
			}
		};
		this.loadThread.start();
	}

	/**
	 * Runs on the UI thread and creates a new adapter each time, passing the shown date along, so
	 * any earlier adapter is dropped. onConfigurationChanged also calls it to rebuild the rows.
	 */
	private void showSlots() {

		this.runOnUiThread(new Runnable() {
			public void run() {
				hideLoading();
				resourceView.setText(resourceType + " - " + resourceName);
				slotAdapter = new BookingDetailsAdapter(BookingDetails.this, slots, selectedDateView.getText()
						.toString());
				slotListView.setAdapter(slotAdapter);

			}
		});

	}

	/**
	 * Posts the text to the UI thread, since loadSlots calls this from its background thread.
	 */
	private void setSelectedDate(final String date) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				selectedDateView.setText(date);
			}
		});
	}

	/**
	 * Updates the tapped row and shows the outcome. message is the success text when hasBooked is
	 * true, otherwise a server code or an error text.
	 */
	public void showBookingResult(final int position, final Boolean hasBooked, final String message, final View view) {

		// view is the tapped row, so only that row changes.
		this.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(BookingDetails.this);
				TextView bookButton = view.findViewById(R.id.btn_book);
				TextView statusTextView = view.findViewById(R.id.status);
				RelativeLayout rowLayout = view.findViewById(R.id.rl2);

				// Success turns the row's book button into a BOOKED label. Pressing OK opens
				// BookingActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an
				// existing instance of it.
				if (hasBooked.booleanValue() == true) {
					bookButton.setVisibility(View.GONE);
					statusTextView.setVisibility(View.VISIBLE);
					statusTextView.setText(R.string.BOOKED);
					builder.setMessage(message);
					builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(BookingDetails.this, BookingActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});

				} else {
					// Code 53 marks the row as booked, as success does. 54, 60 and any other text,
					// including the empty string from a failed request, tint the row with
					// bkg_read_color and show their own message; the message for 60 names the
					// resource.
					if (message.equalsIgnoreCase("53")) {
						builder.setMessage(R.string.MSZ53);
						bookButton.setVisibility(View.GONE);
						statusTextView.setVisibility(View.VISIBLE);
						statusTextView.setText(R.string.BOOKED);
					} else if (message.equalsIgnoreCase("54")) {
						builder.setMessage(R.string.MSZ54);
						rowLayout.setBackgroundColor(Color.parseColor(getString(R.color.bkg_read_color)));
					} else if (message.equalsIgnoreCase("60")) {
						builder.setMessage(getString(R.string.booking_limit_exceed, resourceName, resourceType));
						rowLayout.setBackgroundColor(Color.parseColor(getString(R.color.bkg_read_color)));
					} else {
						builder.setMessage(R.string.MSZ_ELSE);
						rowLayout.setBackgroundColor(Color.parseColor(getString(R.color.bkg_read_color)));
					}
					builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
				builder.show();
			}
		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for dialog 1111 while the menu is open or the picker is unavailable, so no
		// picker appears.
		Dialog dialog = null;
		switch (id) {
		case 1111:
			if (!this.menuOpen && this.pickerAvailable)
				dialog = this.createDatePicker();
			break;
		}
		return dialog;
	}

	public void clearSlots() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				// Clears the list object the current adapter holds, so the rows empty before the
				// new load replaces the list.
				slots.clear();
				cachedViews.removeAllElements();
				// slotAdapter exists once showSlots has run; a failed first load leaves none.
				if (slotAdapter != null)
					slotAdapter.notifyDataSetChanged();
				slotListView.invalidateViews();
			}
		});
	}

	/**
	 * Shared by onDateSet and by the show and key listeners of the picker.
	 */
	boolean ignoreDateChange = false;

	private DatePickerDialog createDatePicker() {
		ignoreDateChange = false;
		DatePickerDialog pickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onDateSet(DatePicker view, int yr, int monthOfYear, int dayOfMonth) {
				// The flag lets only every other onDateSet call through: a handled call sets it,
				// and the next call clears it and is skipped. Showing the picker clears it, so a
				// platform that calls onDateSet once per pick takes every pick.
				if (ignoreDateChange) {
					ignoreDateChange = false;
				} else {
					ignoreDateChange = true;
					year = yr;
					month = monthOfYear;
					day = dayOfMonth;

					// now is used only when the pick lies before today.
					Calendar now = Calendar.getInstance();
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
						Date today;

						today = sdf.parse(currentDate);

						Date selectedDate = sdf.parse(day + "-" + monthNames[month] + "-" + year + " ");

						// Only today or a later date is taken: the text is updated, the old rows
						// cleared and a new load started. With today 10-Mar-2024, a pick of
						// 9-Mar-2024 instead resets year, month and day to today and leaves the
						// shown date and list as they are.
						if (selectedDate.after(today) || selectedDate.equals(today)) {
							selectedDateView.setText(day + "-" + monthNames[month] + "-" + year + " ");
							clearSlots();
							loadSlots();

						} else {
							day = now.get(Calendar.DAY_OF_MONTH);
							month = now.get(Calendar.MONTH);
							year = now.get(Calendar.YEAR);
						}
					} catch (Exception ex) {
						logError(ex);
					}
				}
			}
		}, year, month, day);

		pickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				ignoreDateChange = false;
			}
		});

		pickerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Any key event in the picker sets the flag, so the next onDateSet call is
				// skipped. Returning false lets the dialog handle the key as usual.
				ignoreDateChange = true;

				return false;
			}
		});

		return pickerDialog;
	}

	@SuppressLint("SimpleDateFormat")
	public void onSlotClicked(final View view, final int position) {
		try {
			// The position indexes the current slots list; an index out of range throws and is
			// only logged.
			final BookingDetailItem item = this.slots.get(position);
			// Only slots whose status is avl, in any letter case, open the confirmation; taps on
			// other rows do nothing.
			if (item.getStatus().equalsIgnoreCase("avl")) {
				
				// show alert with a yes or no button to complete booking
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
				// Start and end are epoch seconds, multiplied by 1000 and shown as h:mm a in the
				// default time zone.
				String slotBegin = sdf.format(new Date((Long.valueOf(item.getStartTime().toString()) * 1000L)));
				String slotEnd = sdf.format(new Date((Long.valueOf(item.getEndTime().toString()) * 1000L)));

				builder.setMessage(getString(R.string.booked_now, resourceName, selectedDateView.getText().toString(), slotBegin, slotEnd));
				builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The booking request runs on its own thread; showBookingResult then
						// returns to the UI thread to update the row.
						new Thread() {
							public void run() {
								try {
									showLoading();
									JSONObject request = new JSONObject();
									request.put("ver", AppConfig.versionName);
									request.put("action", "resource_booking");
									request.put("dev", "AP");
									request.put("resource_id", resourceId);
									// The date sent is the current time in seconds; the chosen
									// slot is identified by slotbegin.
									request.put("date",String.valueOf(System.currentTimeMillis() / 1000L));
									request.put("member_id", sessionManager.getMemberId());// memberid
									request.put("slotbegin", item.getStartTime());

									if (sessionManager.isLoggedIn()) {
										request.put("username",
												sessionManager.getUsername());
										request.put("password",
												sessionManager.getPassword());
									}
									JSONObject response = null;
									
									// The same three-try loop as in loadSlots.
									int count = 0;
									do {
										response = HttpJsonClient.postJson(
												false, AppConfig.baseUrl,
												request);
									} while (++count < 3 && response == null);
									
									if (response != null) {
										String status = response.getString("check");
										// check if its success or fail
										if (status.equalsIgnoreCase("Success")) {

											hideLoading();
											showBookingResult(position, true, getString(R.string.successful_book),
													view);
										} else {
											// On failure the server's msg is passed on as the code
											// that showBookingResult checks, such as 53, 54 or 60.
											String msg = response.getString("msg");
											hideLoading();
											showBookingResult(position, false, msg, view);
										}
									} else {
										hideLoading();
										showBookingResult(position, false,
												getString(R.string.no_internet_no_refresh),
												view);
									}
								} catch (Exception e) {
									logError(e);
									hideLoading();
									// The empty message falls through to the generic failure text
									// in showBookingResult.
									showBookingResult(position, false, "", view);
								}
							}
						}.start();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		} catch (Exception ex) {
			logError(ex);
		}
	}

	/**
	 * Flips only the local flag; toggleSlidingMenu does the sliding itself.
	 */
	private void toggleMenu() {
		if (this.menuOpen) {
			this.menuOpen = false;
		} else {
			this.menuOpen = true;
		}
	}

	// key events
	@Override
	public void onKeyUnhandled(int keyCode, KeyEvent event) {

		// The menu key takes the same steps as the menu button; the back key closes the screen
		// with a slide-out transition.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.toggleMenu();
			this.logSelectContent(ScreenName.BookingDetails.name(),
					ClickEvent.BOOKING_DTL_MENU_BUTTON_PRESS.name());
			this.buildMenu(ScreenName.BookingDetails.name(), this.tracksLayout);
			this.toggleSlidingMenu();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
		}

	}

	@Override
	public void onPreDestroy() {
		// Both lists are cleared and then dropped before destruction.
		if (this.cachedViews != null) {
			this.cachedViews.clear();
		}
		this.cachedViews = null;
		if (this.slots != null) {
			this.slots.clear();
		}
		this.slots = null;

	}

	/**
	 * Turns horizontal gestures on the slot list into opening and closing the menu.
	 */
	private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
			// Claims scrolls that are more horizontal than vertical, e.g. distanceX 30 against
			// distanceY 10, and every scroll while the menu is open, so the list does not scroll
			// then.
			return (Math.abs(distanceX) > Math.abs(distanceY) || menuOpen);
		}

		/**
		 * A fling counts when the finger travels over 100 pixels sideways and faster than 150
		 * pixels a second horizontally. Leftward closes an open menu; rightward builds and opens a
		 * closed one. For example, x from 300 to 150 at velocity -400 moves 150 to the left, so an
		 * open menu closes. Any other fling returns false.
		 */
		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, float velocityY) {

			// <- left
			// -> right

			if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 150) {
				if (menuOpen) {
					toggleMenu();
					toggleSlidingMenu();
					return true;
				}
				return false;
			} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 150) {
				if (!menuOpen) {
					toggleMenu();
					buildMenu(ScreenName.BookingDetails.name(), tracksLayout);
					toggleSlidingMenu();
					return true;
				}
				return false;

			}
			return false;
		}
	}
}
