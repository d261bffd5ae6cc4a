/*
 * Stand-in for Twitter's TweetComposer kit: the Builder makes a plain text share intent
 * (ACTION_SEND, text/plain) that any installed app able to post text can take.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import io.fabric.sdk.android.Kit;

/**
 * Tweet composer kit registered with Fabric.
 */
public class TweetComposer extends Kit {

    /** Builds the share intent for a tweet. */
    public static class Builder {

        private String text;

        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return intent;
        }
    }
}
