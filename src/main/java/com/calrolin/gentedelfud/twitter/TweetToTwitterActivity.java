/*
 * Screen for sharing a link on Twitter. onCreate fills the text field with the "url_to_share"
 * extra. onSendClick opens Twitter's compose address with the edited text as the query value and
 * then closes the screen.
 */
package com.calrolin.gentedelfud.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixritor.gentedelfud.R;

/**
 * Lets the user edit a tweet holding the link from the "url_to_share" extra, then hands the text
 * to Twitter's tweet-compose web address and closes.
 */
public class TweetToTwitterActivity extends Activity {

	private static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";

	private EditText tweetEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter);

		tweetEditText = (EditText) findViewById(R.id.twitter_text);
		// A missing extra gives null, which leaves the field empty.
		tweetEditText.setText(getIntent().getStringExtra("url_to_share"));
	}

	/**
	 * Uri.encode escapes spaces, '&' and '#' in the text, so they reach Twitter inside the text
	 * parameter instead of splitting the query.
	 */
	public void onSendClick(View v) {
		// Twitter (app or browser) opens the compose screen with the text already filled in.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWEET_URL
				+ Uri.encode(tweetEditText.getText().toString())));
		startActivity(intent);
		// finish() closes this screen right after the hand-off, so going back returns to the
		// screen before it.
		finish();
	}
}
