/*
 * Tests the recommend screen: it shows the referral link from VellevoSettings, or fetches one from
 * the server when none is stored, and shares it. share taps the share button, picks a row of the
 * five-option list dialog and returns the activity it started. Rows 0 to 4 are Facebook, Twitter,
 * mail, SMS and a clipboard copy. Tapping the link itself also copies it and shows a toast.
 */
package com.vellevo.ggmobile;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.vellevo.ggmobile.fragment.RecommendFragment;
import com.vellevo.ggmobile.menu.SlidingAction;
import com.vellevo.ggmobile.social.FacebookActivity;
import com.vellevo.ggmobile.social.TwitterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

import static com.vellevo.ggmobile.VerifyTest.mailField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecommendTest extends DrawerAppTest {

    private TextView link() {
        return (TextView) main.findViewById(R.id.recommend_referral_link);
    }

    /** Picks the share option at this row of the share dialog; returns what it started. */
    private Intent share(int option) {
        // Each call opens a fresh dialog, so the row count is checked every time.
        main.findViewById(R.id.recommend_share_this_link).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(option);
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Reads the clipboard and empties it. */
    private String clipboard() {
        // The clipboard is emptied after reading, so a later check cannot pass on an earlier copy.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        clipboard.setText("");
        return text;
    }

    @Test
    public void recommendShowsTheHomeLessonLinkAndSharesIt() throws Exception {
        openHome("rob@example.com");
        // The injector's settings instance holds the link once the home lesson has loaded.
        VellevoSettings settings = RoboGuice.getInjector(main).getInstance(VellevoSettings.class);
        waitFor(() -> settings.getReferralLink() != null);
        String url = settings.getReferralLink();
        tapDrawer(SlidingAction.RECOMMEND);
        assertEquals(url, link().getText().toString());
        // Every share target gets this same text, built from the app name and the link.
        String message = "I learn with " + main.getString(R.string.app_name)
                + " and I recommend it. Try it: " + url;

        Intent facebook = share(0);
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals(url, facebook.getStringExtra("referralLink"));
        assertEquals(message, facebook.getStringExtra("shareMessage"));
        Intent twitter = share(1);
        assertEquals(TwitterActivity.class.getName(), twitter.getComponent().getClassName());
        assertEquals(message, twitter.getStringExtra("shareMessage"));
        // The started intent wraps the real mail intent under EXTRA_INTENT; the mail body starts
        // with a newline before the message.
        Intent mail = share(2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("\n" + message, mailField(mail.getData(), "body"));
        Intent sms = share(3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sms:", sms.getDataString());
        assertEquals(message, sms.getStringExtra("sms_body"));
        // Row 4 starts nothing to check; its effect is the copied link.
        share(4);
        assertEquals(url, clipboard());
        link().performClick();
        assertEquals(url, clipboard());
        assertEquals(main.getString(R.string.recommend_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendFetchesTheLinkWhenNoneIsKnown() throws Exception {
        openHome("rob@example.com");
        VellevoSettings settings = RoboGuice.getInjector(main).getInstance(VellevoSettings.class);
        waitFor(() -> settings.getReferralLink() != null);
        // As when the home lesson came without a link.
        settings.setReferralLink(null);
        tapDrawer(SlidingAction.RECOMMEND);
        assertTrue(hosted() instanceof RecommendFragment);
        waitFor(() -> link().getText().toString().startsWith(server.getBaseUrl() + "/r/"));
    }
}
