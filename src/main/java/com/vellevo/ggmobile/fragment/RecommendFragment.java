/*
 * Shows the user's referral link and lets them copy or share it. The link comes from settings when
 * one is cached there; only when none is cached is it fetched from the server in onResume. Tapping
 * the link copies it to the clipboard, and the share button opens a dialog that opens Facebook,
 * Twitter, a mail or SMS chooser, or copies the link. A null answer and a request error both end
 * in the same error toast.
 */
package com.vellevo.ggmobile.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.module.ReferralLink;
import com.vellevo.ggmobile.social.FacebookActivity;
import com.vellevo.ggmobile.social.SocialListAdapter;
import com.vellevo.ggmobile.social.TwitterActivity;
import com.vellevo.ggmobile.utils.Utils;
import com.vellevo.ggmobile.utils.When;

import roboguice.inject.InjectView;

public class RecommendFragment extends GenericVolleyFragment<ReferralLink> implements View.OnClickListener {
	@InjectView(R.id.recommend_referral_link)
	private TextView referralLink;
	@Inject
	private VellevoConfig config;
	@Inject
	private VellevoSettings settings;

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_recommend;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//Remove save button and logout button
		if (getHostActivity() != null && getHostActivity().getSupportActionBar() != null) {
			getHostActivity().getSupportActionBar().setTitle(R.string.your_recommend);
		}
		Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
		if(toolbar.findViewById(R.id.save) != null) {
			RelativeLayout removeActionBarView = (RelativeLayout) toolbar.findViewById(R.id.save).getParent();
			toolbar.removeViewInLayout(removeActionBarView);
		}
		if(toolbar.findViewById(R.id.account_logout) != null) {
			RelativeLayout removeActionBarView = (RelativeLayout) toolbar.findViewById(R.id.account_logout).getParent();
			toolbar.removeViewInLayout(removeActionBarView);
		}

		// A link already cached in settings avoids a network request. Only when none is cached is
		// it fetched, in onResume.
		if (When.notNull(settings.getReferralLink())) {
			referralLink.setText(settings.getReferralLink());
		}

		view.findViewById(R.id.recommend_share_this_link).setOnClickListener(this);
		view.findViewById(R.id.recommend_referral_link).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// After super.onResume, which creates the request listener the answer goes to.
		if (When.isNull(settings.getReferralLink())) {
			requestReferralLink();
		}
	}

	@Override
	protected void onRequestResponse(ReferralLink response) {
		if (When.notNull(response)) {
			// The fetched link is only shown; nothing here stores it in settings, so onResume
			// fetches again while settings hold none.
			referralLink.setText(response.getReferralLink());
		} else {
			// A missing body is handled like a network failure, with a null error, so the user
			// sees the same toast.
			onRequestError(null);
		}
	}

	@Override
	protected void onRequestError(VolleyError error) {
		// The host may be gone by the time the answer arrives, so the toast is skipped then.
		if (When.notNull(getHostActivity())) {
			getHostActivity().shortToast(R.string.referral_link_error_loading);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.recommend_referral_link) {
			copyToClipboard();
		} else if (v.getId() == R.id.recommend_share_this_link) {
			showShareDialog();
		}
	}

	public void copyToClipboard() {
		ClipboardManager clipboard = (ClipboardManager) getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies whatever the view shows, which can still be empty if the fetch has not finished.
		ClipData clip = ClipData.newPlainText("referralLink", referralLink.getText().toString());
		clipboard.setPrimaryClip(clip);
		// The application context lets the toast outlive the fragment.
		Toast.makeText(getHostActivity().getApplicationContext(), R.string.recommend_clipboard,
				Toast.LENGTH_SHORT).show();
	}

	private void showShareDialog() {
		// Built once, before the dialog opens, and captured by the click handler; the link text is
		// read again per click for the args bundle.
		final String shareMessage = getString(R.string.recommend_message,
				getString(R.string.app_name),
				referralLink.getText().toString());
		AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
		builder.setTitle(R.string.recommend_share_dialog_title);
		builder.setCancelable(true);
		builder.setAdapter(new SocialListAdapter(getHostActivity()),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle args = new Bundle();
						args.putString("shareMessage", shareMessage);
						args.putString("referralLink", referralLink.getText().toString());
						// Options are matched by position counted back from the end of
						// recommend_options. With its 5 entries, index 0 is Facebook, 1 Twitter, 2
						// mail and 3 SMS; any other index copies the link. The dialog's item order
						// must follow the same layout.
						if (which == getResources().getStringArray(R.array.recommend_options).length - 5) {
							getHostActivity().startActivity(FacebookActivity.class, args);
						} else if (which == getResources().getStringArray(R.array.recommend_options).length - 4) {
							getHostActivity().startActivity(TwitterActivity.class, args);
						} else if (which == getResources().getStringArray(R.array.recommend_options).length - 3) {
							// The mail URI carries the app name and the share message; ACTION_VIEW
							// through a chooser lets the user pick a mail app.
							Uri uri = Utils.simpleMailUri(
									getHostActivity(),
									getString(R.string.app_name),
									shareMessage);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(uri);
							startActivity(Intent.createChooser(intent, "Share via mail"));
						} else if (which == getResources().getStringArray(R.array.recommend_options).length - 2) {
							Intent sendIntent = new Intent(Intent.ACTION_VIEW);
							// An empty sms: URI leaves the recipient open, with the message passed
							// in the sms_body extra.
							sendIntent.setData(Uri.parse("sms:"));
							sendIntent.putExtra("sms_body", shareMessage);
							startActivity(Intent.createChooser(sendIntent, "Share via SMS"));
						} else {
							copyToClipboard();
						}
						// Every branch, including the copy fallback, closes the dialog.
						dialog.dismiss();
					}
				});
		builder.show();
	}

	private void requestReferralLink() {
		RequestBuilder<ReferralLink> requestBuilder = new RequestBuilder<>(ReferralLink.class);
		requestBuilder.setUrl(config.getReferralUrl());
		requestBuilder.setVolleyListener(getRequestListener());
		// No progress indicator is started for this fetch, unlike the other screens.
		API.getRequestQueue().add(requestBuilder.buildGET());
	}
}
