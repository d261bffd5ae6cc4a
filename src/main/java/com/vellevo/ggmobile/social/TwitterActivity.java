/*
 * Opens the Twitter tweet composer prefilled with the "shareMessage" intent extra, then closes
 * itself once the composer returns.
 */
package com.vellevo.ggmobile.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

/**
 * Empty {@link android.app.Activity} to share the application on Twitter. It finishes once the composer returns.
 */
public class TwitterActivity extends FragmentActivity {

  private static final int TWITER_REQ_CODE = 10001;
  private String shareMessage;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Fabric is initialized with the TweetComposer kit before the composer intent is built.
    Fabric.with(this, new TweetComposer());

    // If the extra is absent, getStringExtra returns null, and that null is passed to text().
    shareMessage = getIntent().getStringExtra("shareMessage");
    Intent tweetIntent = new TweetComposer.Builder(this).text(shareMessage).createIntent();
    startActivityForResult(tweetIntent, TWITER_REQ_CODE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The activity finishes for any request code or result code, so both sending and cancelling
    // close it.
    finish();
  }

}
