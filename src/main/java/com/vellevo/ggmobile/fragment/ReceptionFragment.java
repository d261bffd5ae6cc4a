/*
 * Loads the user's reception settings with a GET when the fragment resumes, fills the vacation
 * dates, delivery days and reminder time from the answer, and posts the whole form back to the
 * same URL after each edit. Edits arrive three ways: text changes on the watched fields, day
 * toggles reported by the reception view handler, and the vacation reset button. The text watcher
 * is detached while server values are written into the fields, so loading a form never posts it
 * back. Both the GET and each post start the progress listener, and their answers finish it. The
 * offline-mode switch asks for storage write permission on Android M and later, keeping the
 * requested value until the permission result arrives.
 */
package com.vellevo.ggmobile.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.api.VolleyGsonRequest;
import com.vellevo.ggmobile.api.VolleyListener;
import com.vellevo.ggmobile.api.json.ResponseJson;
import com.vellevo.ggmobile.fragment.dialog.DatePickerDialogFragment;
import com.vellevo.ggmobile.fragment.dialog.TimePickerDialogFragment;
import com.vellevo.ggmobile.module.Reception;
import com.vellevo.ggmobile.reception.OnReceptionViewUpdateListener;
import com.vellevo.ggmobile.reception.ReceptionDay;
import com.vellevo.ggmobile.reception.ReceptionViewHandler;
import com.vellevo.ggmobile.utils.BuildUtils;
import com.vellevo.ggmobile.utils.When;

import java.util.TimeZone;

import roboguice.inject.InjectView;

public class ReceptionFragment extends GenericVolleyFragment<Reception>
		implements View.OnClickListener , OnReceptionViewUpdateListener, CompoundButton.OnCheckedChangeListener, ActivityCompat.OnRequestPermissionsResultCallback{

	/**
	 * Fragment-manager tags for the time and date picker dialogs.
	 */
	private static final String TAG_TIME = "fragment.dialog.TIME";
	private static final String TAG_DATE = "fragment.dialog.DATE";
	/**
	 * Created lazily and shared by every post, so the GET listener from the base class keeps
	 * handling only the load.
	 */
	private VolleyListener<ResponseJson> postRequestListener;
	/**
	 * Holds only the most recent post, because each new post overwrites it; onDestroy cancels that
	 * one.
	 */
	private VolleyGsonRequest<ResponseJson> postReceptionRequest;
	@InjectView(R.id.reception_days)
	private ViewGroup receptionDays;
	@InjectView(R.id.reception_push_time)
	private TextView pushTimeView;
	@InjectView(R.id.reception_day_to)
	private TextView vacationToView;
	@InjectView(R.id.reception_day_from)
	private TextView vacationFromView;
	@Inject
	private VellevoConfig config;
	@Inject
	private VellevoSettings settings;
	/**
	 * Built in onActivityCreated, which runs before onResume, so it exists before the GET answer
	 * reaches updateViews.
	 */
	private ReceptionViewHandler receptionViewHandler;

	// offline mode value requested by the user while waiting for the permission result
	private static boolean isOfflineChecked = false;
	//const for getting recalled after asking for permission
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 11;
	/**
	 * One watcher instance is shared by all three text fields, so it can be detached and
	 * reattached around programmatic writes.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {
		// Fires on every text change, so each setText on a watched field sends one full post of
		// the current form.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// when text changed submit user modifications
			startPostReceptionRequest(false);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_reception;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The toolbar belongs to the host activity, so the save and logout items are removed by
		// dropping each one's parent layout; each check skips an item that is already gone.
		super.onViewCreated(view, savedInstanceState);
		//Remove save button and logout button
		Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
		if (getHostActivity() != null && getHostActivity().getSupportActionBar() != null) {
			getHostActivity().getSupportActionBar().setTitle(R.string.reception_title);
		}
		if(toolbar.findViewById(R.id.save) != null) {
			RelativeLayout removeActionBarView = (RelativeLayout) toolbar.findViewById(R.id.save).getParent();
			toolbar.removeViewInLayout(removeActionBarView);
		}
		if(toolbar.findViewById(R.id.account_logout) != null) {
			RelativeLayout removeActionBarView = (RelativeLayout) toolbar.findViewById(R.id.account_logout).getParent();
			toolbar.removeViewInLayout(removeActionBarView);
		}

		// The date and time fields open pickers instead of taking typed input; only the picker
		// changes their text, and the watcher then posts.
		vacationFromView.setOnClickListener(this);
		vacationToView.setOnClickListener(this);
		pushTimeView.setOnClickListener(this);
		view.findViewById(R.id.reception_vacation_reset).setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The handler owns the delivery-day views and reports toggles back through
		// onReceptionViewUpdated.
		receptionViewHandler = new ReceptionViewHandler(receptionDays);
		receptionViewHandler.setReceptionViewUpdateListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning to the screen shows the server's current values.
		startReceptionRequest();
	}
	@Override
	public void onDestroy() {
		// Cancelling and clearing the listener keeps a late post answer from reaching a destroyed
		// fragment's progress listener and host activity.
		if(When.notNull(postReceptionRequest)){
			postReceptionRequest.cancel();
			postReceptionRequest = null;
			postRequestListener = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (R.id.reception_day_from == v.getId()) {
			showDatePickerDialog(v);
		} else if (R.id.reception_day_to == v.getId()) {
			showDatePickerDialog(v);
		} else if (R.id.reception_push_time == v.getId()) {
			showTimePickerDialog(v);
		} else if (R.id.reception_vacation_reset == v.getId()) {
			// The post reads the fields when it is built, so it still carries the old dates with
			// vacation_reset=1. The watcher is off while the fields are cleared, so this is the
			// only post.
			startPostReceptionRequest(true);
			vacationFromView.removeTextChangedListener(textWatcher);
			vacationToView.removeTextChangedListener(textWatcher);
			vacationToView.setText("");
			vacationFromView.setText("");
			vacationFromView.addTextChangedListener(textWatcher);
			vacationToView.addTextChangedListener(textWatcher);
		}
	}

	@Override
	public void onReceptionViewUpdated(boolean active, ReceptionDay day) {
		// Any day toggle posts the full form, including the unchanged dates and time.
		startPostReceptionRequest(false);
	}

	@Override
	protected void onRequestResponse(Reception response) {
		if (When.notNull(getFragmentProgressListener())) {
			getFragmentProgressListener().onFinishProgress();
		}
		// Watchers added by an earlier load are taken off, so the loaded values are not posted back
		// and each edit posts once.
		vacationFromView.removeTextChangedListener(textWatcher);
		vacationToView.removeTextChangedListener(textWatcher);
		pushTimeView.removeTextChangedListener(textWatcher);
		if (When.notNull(response)) {
			// Written while the watchers are detached, so these calls send no post.
			vacationFromView.setText(response.getVacationStart());
			vacationToView.setText(response.getVacationEnd());
			receptionViewHandler.updateViews(response.getReceptionDays());
			String time = response.getReminderTime();
			// An empty reminder time leaves the field as it was; a longer one is cut to hours and
			// minutes, e.g. "08:30:00" becomes "08:30".
			if (!time.isEmpty()) {
				if (time.length() > 5) {
					time = time.substring(0, 5);
				}
				pushTimeView.setText(time);
			}
		}
		// Add listener after initialisation to ignore this modifications
		vacationFromView.addTextChangedListener(textWatcher);
		vacationToView.addTextChangedListener(textWatcher);
		pushTimeView.addTextChangedListener(textWatcher);
	}

	@Override
	protected void onRequestError(VolleyError error) {
		if (When.notNull(getFragmentProgressListener())) {
			getFragmentProgressListener().onFinishProgress();
		}
		// Removing before adding leaves each field with exactly one registration of the watcher,
		// even when this error follows an earlier successful load that already attached it.
		vacationFromView.removeTextChangedListener(textWatcher);
		vacationToView.removeTextChangedListener(textWatcher);
		pushTimeView.removeTextChangedListener(textWatcher);
		vacationFromView.addTextChangedListener(textWatcher);
		vacationToView.addTextChangedListener(textWatcher);
		pushTimeView.addTextChangedListener(textWatcher);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		//check Android version is >=M
		if (BuildUtils.isAndroidM()) {
			//check if Write permission is granted or not
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				//check if permission should allow or not
				if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// When a rationale is due, the user is sent to the app's settings screen, and
					// nothing is stored or changed in the offline setting on this path.
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle("This app needs write access");
					builder.setMessage("Please grant write access to this app in settings to save lessons on device.");
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goToPermissionsSettingsScreen();
						}
					});
					builder.show();
				}else{
					// Kept in a static field until onRequestPermissionsResult, since the switch
					// value is not passed back with the result.
					isOfflineChecked = isChecked;
					ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
				}
			}else{
				// Permission already held, so the requested value is applied at once.
				settings.toggleOfflineMode(isChecked);
			}
		}else{
			settings.toggleOfflineMode(isChecked);
		}
	}

	private void goToPermissionsSettingsScreen() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Opens this app's details page in system settings, where the user can grant the
		// permission by hand.
		Uri uri = Uri.fromParts("package", getHostActivity().getPackageName(), null);
		intent.setData(uri);
		getContext().startActivity(intent);
	}

	@Override
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Granted: apply the value the user asked for before the prompt. Denied or
					// cancelled: offline mode is forced off, whatever the switch asked.
					settings.toggleOfflineMode(isOfflineChecked);
				}else{
					settings.toggleOfflineMode(false);
				}
				break;
			}
		}
	}

	private void startReceptionRequest() {
		RequestBuilder<Reception> requestBuilder = new RequestBuilder<>(Reception.class);
		requestBuilder.setUrl(config.getReceptionURL());
		// The base class listener routes the answer to onRequestResponse or onRequestError.
		requestBuilder.setVolleyListener(getRequestListener());
		API.getRequestQueue().add(requestBuilder.buildGET());
		getFragmentProgressListener().onStartProgress();
	}

	private void startPostReceptionRequest(boolean reset) {
		RequestBuilder<ResponseJson> requestBuilder = new RequestBuilder<>(ResponseJson.class);
		requestBuilder.setUrl(config.getReceptionURL());
		requestBuilder.setVolleyListener(getPostRequestListener());
		// Built with the key variant of POST; the parameters are added afterwards and must be in
		// place before the request is queued.
		postReceptionRequest = requestBuilder.buildPOSTwithKey();
		// The values are read from the views now, so the post carries what the fields show at this
		// moment.
		attachParams(postReceptionRequest, reset);
		API.getRequestQueue().add(postReceptionRequest);
		getFragmentProgressListener().onStartProgress();
	}

	private VolleyListener<ResponseJson> getPostRequestListener() {
		if (When.isNull(postRequestListener)) {
			postRequestListener = new VolleyListener<ResponseJson>() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed post only ends the progress indicator; the form keeps the user's
					// values.
					getFragmentProgressListener().onFinishProgress();
				}

				@Override
				public void onResponse(ResponseJson response) {
					getFragmentProgressListener().onFinishProgress();
					// A toast is shown only for status 1 and only while a host activity exists.
					if (When.notNull(response) && response.getStatus() == 1) {
						if (getHostActivity() != null) {
							getHostActivity().shortToast(response.getMessage());
						}
					}
				}
			};
		}
		return postRequestListener;
	}

	private void attachParams(VolleyGsonRequest<ResponseJson> postReceptionRequest, boolean reset) {
		Reception receptionPost = getReceptionPost();
		postReceptionRequest.addParam("vacation_start", receptionPost.getVacationStart());
		postReceptionRequest.addParam("vacation_end", receptionPost.getVacationEnd());
		// Sent as "1" for a reset and "0" otherwise.
		postReceptionRequest.addParam("vacation_reset", "" + (reset ? 1 : 0));
		postReceptionRequest.addParam("reminder_time", receptionPost.getReminderTime());
		postReceptionRequest.addParam("reminder_timezone", receptionPost.getReminderTimeZone());
		// String concatenation turns each day's value into its text form for the form parameter.
		postReceptionRequest.addParam("deliveronmonday", "" + receptionPost.getReceptionDays().getMonday());
		postReceptionRequest.addParam("deliverontuesday", "" + receptionPost.getReceptionDays().getTuesday());
		postReceptionRequest.addParam("deliveronwednesday", "" + receptionPost.getReceptionDays().getWednesday());
		postReceptionRequest.addParam("deliveronthursday", "" + receptionPost.getReceptionDays().getThursday());
		postReceptionRequest.addParam("deliveronfriday", "" + receptionPost.getReceptionDays().getFriday());
		postReceptionRequest.addParam("deliveronsaturday", "" + receptionPost.getReceptionDays().getSaturday());
		postReceptionRequest.addParam("deliveronsunday", "" + receptionPost.getReceptionDays().getSunday());
	}

	private Reception getReceptionPost() {
		// A fresh snapshot of the current view contents, built per post and never stored.
		Reception reception = new Reception();
		reception.setVacationStart(vacationFromView.getText().toString());
		reception.setVacationEnd(vacationToView.getText().toString());
		// The reminder time is sent as displayed, e.g. "08:30".
		reception.setReminderTime(pushTimeView.getText().toString());
		reception.setReminderTimeZone(getUserTimeZone());
		reception.setReceptionDays(receptionViewHandler.getReceptionDays());
		return reception;
	}

	private String getUserTimeZone() {
		// The device's default zone ID in the tz database form, e.g. "Europe/Berlin", so the
		// server can read the reminder time in the user's zone.
		return TimeZone.getDefault().getID();
	}

	private void showDatePickerDialog(View v) {
		DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
		// The picker is handed the tapped field as its display target.
		newFragment.setDateDisplayView((TextView) v);
		newFragment.show(getFragmentManager(), TAG_DATE);
	}

	private void showTimePickerDialog(View v) {
		TimePickerDialogFragment newFragment = new TimePickerDialogFragment();
		// Same pattern as the date picker, aimed at the reminder-time field.
		newFragment.setTimeDisplayView((TextView) v);
		newFragment.show(getFragmentManager(), TAG_TIME);
	}

}
