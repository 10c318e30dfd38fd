/*
 * Tests PathDetailsActivity, which asks for a Facebook sign-in before it loads a path. @Before
 * clears the static Facebook fields, then each test builds the screen with a path_id and answers
 * the sign-in started on its first resume. The main test waits for three halts and drives every
 * control: a POI link, the favourite toggle through PreferredInfo, the path and halt maps,
 * blogger, tweet, Facebook post, and a halt vote sent through FacebookActivity whose result is
 * handed back to the path screen. The other tests cover a sign-in answered without a pause or
 * resume, a cancelled sign-in before a vote, and a cancelled sign-in on the path screen.
 */
package com.calrolin.gentedelfud;

import static com.calrolin.gentedelfud.ProductDetailsTest.next;
import static com.calrolin.gentedelfud.ProductDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calrolin.gentedelfud.facebook.FacebookActivity;
import com.calrolin.gentedelfud.facebook.FacebookData;
import com.calrolin.gentedelfud.model.Halt;
import com.calrolin.gentedelfud.model.Path;
import com.calrolin.gentedelfud.twitter.TweetToTwitterActivity;
import com.calrolin.gentedelfud.util.PreferredInfo;
import com.facebook.android.Facebook;
import com.ixritor.gentedelfud.R;

/** The path details screen, as the paths tab opens it. */
public class PathDetailsTest extends AppTest {

	/** The Facebook state is process-wide: every test starts signed out, as a fresh install. */
	@Before
	public void signedOut() {
		FacebookData.setFb_id(0);
		FacebookData.setAccess_token(null);
		FacebookData.setAccess_expires(0);
	}

	@Test
	public void signsInShowsTheHaltsAndEveryButtonLeadsOn() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), PathDetailsActivity.class);
		start.putExtra("path_id", 1L);
		ActivityController<PathDetailsActivity> controller = Robolectric.buildActivity(PathDetailsActivity.class, start).setup();
		final PathDetailsActivity activity = controller.get();
		// The first resume opens the sign-in; once it answers, the path loads on the screen's return.
		answerSignIn(controller, Activity.RESULT_OK);
		assertEquals(100000000000001L, FacebookData.getFb_id());
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.pathDetailsExpandableListView);
		final ExpandableListAdapter halts = list.getExpandableListAdapter();
		// There is one group per halt, and the groups appear only after the path request returns.
		waitFor(() -> halts.getGroupCount() == 3);
		assertEquals("Via del Parmigiano", text(activity, R.id.pathDetailsNameTextView));

		// a halt with its POIs; a POI opens its link
		View halt = halts.getGroupView(0, false, null, list);
		assertEquals("Caseificio in città", ((TextView) halt.findViewById(R.id.pathDetailsHaltName)).getText().toString());
		assertEquals(2, halts.getChildrenCount(0));
		// Child 1 is the halt's second POI, and clicking it must start a browser view of that
		// POI's link.
		halts.getChildView(0, 1, true, null, list).performClick();
		Intent poi = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, poi.getAction());
		assertEquals("http://reggio.example/tricolore", poi.getDataString());

		// favourite on, then off
		View preferred = activity.findViewById(R.id.pathDetailsPreferredImageView);
		// PreferredInfo is static and saved to a file, so the starting state may vary between
		// runs; whatever it is, one click must flip it and a second click must restore it.
		boolean before = PreferredInfo.isPreferred(activity, 1, "Itinerario");
		preferred.performClick();
		assertNotEquals(before, PreferredInfo.isPreferred(activity, 1, "Itinerario"));
		preferred.performClick();
		assertEquals(before, PreferredInfo.isPreferred(activity, 1, "Itinerario"));

		// the path's map and a halt's map
		activity.findViewById(R.id.pathDetailsMapImageView).performClick();
		Intent pathMap = next(activity, ShowMapPositionActivity.class);
		assertEquals("PATH", pathMap.getStringExtra("type"));
		assertEquals(3, ((Path) pathMap.getSerializableExtra("path")).getHalts().size());
		// The button comes from halt 0's view built earlier, so the halt map must carry that
		// halt's id, 1001.
		halt.findViewById(R.id.pathDetailsHaltGoThereButton).performClick();
		Intent haltMap = next(activity, ShowMapPositionActivity.class);
		assertEquals("HALT", haltMap.getStringExtra("type"));
		assertEquals(1001L, ((Halt) haltMap.getSerializableExtra("halt")).getId_halt_path());

		// blogger, tweet, Facebook post
		activity.findViewById(R.id.pathDetailsBloggerLayout).performClick();
		assertEquals(1L, next(activity, BloggerDetailsActivity.class).getLongExtra("blogger_id", -1));
		activity.findViewById(R.id.pathDetailsTwitterImageView).performClick();
		assertEquals("www.food-guide.example", next(activity, TweetToTwitterActivity.class).getStringExtra("url_to_share"));
		// Posting to Facebook asks for a sign-in again, answered like the first; the post's name
		// is then read back from Facebook.getLastDialogParams.
		activity.findViewById(R.id.pathDetailsFacebookImageView).performClick();
		answerSignIn(controller, Activity.RESULT_OK);
		assertEquals("Via del Parmigiano", Facebook.getLastDialogParams().getString("name"));

		// vote on a halt: the dialog, FacebookActivity sends it, the path screen confirms
		halt.findViewById(R.id.pathDetailsHaltVoteButton).performClick();
		Dialog voteDialog = ShadowDialog.getLatestDialog();
		((RatingBar) voteDialog.findViewById(R.id.voteDialogRatingBar)).setRating(5);
		voteDialog.findViewById(R.id.sendVoteButton).performClick();
		Intent vote = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FacebookActivity.class.getName(), vote.getComponent().getClassName());
		final FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, vote).setup().get();
		waitFor(() -> facebook.isFinishing());
		// FacebookActivity finishes by itself after sending, and its result code must be 1. That
		// code and its data are then delivered by hand to the path screen, which must confirm the
		// vote with a dialog.
		assertEquals(1, shadowOf(facebook).getResultCode());
		shadowOf(activity).receiveResult(vote, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
		assertEquals("Voto salvato con successo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// the server has the vote: the reloaded halt carries it
		controller.pause().resume();
		waitFor(() -> ((Halt) halts.getGroup(0)).getUser_vote() == 5);
	}

	@Test
	public void theHaltsLoadAsSoonAsTheSignInAnswersWithoutAnotherResume() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), PathDetailsActivity.class);
		start.putExtra("path_id", 1L);
		PathDetailsActivity activity = Robolectric.buildActivity(PathDetailsActivity.class, start).setup().get();
		// A sign-in that answers within the screen (a dialog) brings no pause and no resume.
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
		ExpandableListAdapter halts = ((ExpandableListView) activity.findViewById(R.id.pathDetailsExpandableListView))
				.getExpandableListAdapter();
		waitFor(() -> halts.getGroupCount() == 3);
	}

	@Test
	public void aVoteWhoseSignInIsCancelledClosesItsWaitScreen() {
		// A stored session that has run out asks for a new sign-in before the vote.
		FacebookData.setAccess_token("stand-in-old");
		// An expiry of 1 is long past, and saving it means FacebookActivity starts from the
		// expired session.
		FacebookData.setAccess_expires(1);
		FacebookData.saveFacebookData(RuntimeEnvironment.getApplication());
		Intent vote = new Intent(RuntimeEnvironment.getApplication(), FacebookActivity.class);
		vote.putExtra("id_halt_path", 1001L).putExtra("vote", 4f);
		ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, vote).setup();
		answerSignIn(facebook, Activity.RESULT_CANCELED);
		// A cancelled sign-in must finish FacebookActivity without any further answer.
		assertTrue(facebook.get().isFinishing());
	}

	@Test
	public void aCancelledSignInAsksToLogInAgainOrLeave() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), PathDetailsActivity.class);
		start.putExtra("path_id", 1L);
		ActivityController<PathDetailsActivity> controller = Robolectric.buildActivity(PathDetailsActivity.class, start).setup();
		answerSignIn(controller, Activity.RESULT_CANCELED);
		// Without a path the header's buttons do nothing.
		for (int id : new int[] { R.id.pathDetailsBloggerLayout, R.id.pathDetailsMapImageView,
				R.id.pathDetailsPreferredImageView, R.id.pathDetailsFacebookImageView })
			controller.get().findViewById(id).performClick();
		// The newest screen started is still the first resume's sign-in.
		assertEquals("com.facebook.android.standin.SIGN_IN", shadowOf(controller.get()).getNextStartedActivity().getAction());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Per visualizzare il dettaglio di un itinerario devi fare Login con Facebook!", shadowOf(ask).getMessage().toString());

		// Login opens the sign-in again; cancelled once more, Esci closes the screen.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		answerSignIn(controller, Activity.RESULT_CANCELED);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		// After two cancelled sign-ins, no Facebook id has been stored.
		assertEquals(0, FacebookData.getFb_id());
	}
}
