/*
 * Starts TweetToTwitterActivity with a url_to_share extra and checks that the text box is
 * prefilled with it. The test then edits the text, sends it, and expects a view intent for
 * Twitter's tweet page carrying the edited text, with the screen finishing.
 */
package com.calrolin.gentedelfud.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.calrolin.gentedelfud.AppTest;
import com.ixritor.gentedelfud.R;

/** Tweeting a link from a details screen. */
public class TweetToTwitterTest extends AppTest {

	@Test
	public void sendHandsTheEditedTextToTwitterAndCloses() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), TweetToTwitterActivity.class);
		start.putExtra("url_to_share", "www.foodapp.example");
		TweetToTwitterActivity activity = Robolectric.buildActivity(TweetToTwitterActivity.class, start).setup().get();

		EditText text = (EditText) activity.findViewById(R.id.twitter_text);
		assertEquals("www.foodapp.example", text.getText().toString());
		// The & and # must be percent-encoded by the activity. Left raw, & would end the text
		// parameter and # would begin a fragment, so getQueryParameter would not give the whole
		// text back.
		text.setText("Buonissimo & genuino: www.foodapp.example #fud");
		activity.findViewById(R.id.twitter_send).performClick();

		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		Uri uri = tweet.getData();
		assertEquals("https://twitter.com/intent/tweet", uri.getScheme() + "://" + uri.getHost() + uri.getPath());
		assertEquals("Buonissimo & genuino: www.foodapp.example #fud", uri.getQueryParameter("text"));
		assertTrue(activity.isFinishing());
	}
}
