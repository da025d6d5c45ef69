package com.velterio.android.dearmovapic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.velterio.android.dearmovapic.db.DbHelper;
import com.velterio.android.dearmovapic.db.PhraseDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhraseListActivityTest {

	/** Stored phrases are listed last used first, with the delete hint. */
	@Test
	public void listShowsLatestFirstWithHint() throws Exception {
		store("old", "new");
		PhraseListActivity activity = launch();
		assertEquals(List.of("new", "old"), listed(activity));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.how_to_delete),
				ShadowToast.getTextOfLatestToast());
	}

	/** An empty list shows its empty view and no hint; after a long press the hint never shows again. */
	@Test
	public void hintRules() throws Exception {
		PhraseListActivity activity = launch();
		assertTrue(activity.findViewById(R.id.empty).isShown());
		assertEquals(0, ShadowToast.shownToastCount());

		store("one");
		longPress(launch(), 0);
		assertEquals(1, ShadowToast.shownToastCount());
		launch();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** A typed phrase is stored on top; an empty one is not, and the field opens empty again. */
	@Test
	public void addPhrase() throws Exception {
		store("old");
		PhraseListActivity activity = launch();
		activity.findViewById(R.id.add_phrase).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit)).setText("typed");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("typed", "old"), listed(activity));

		activity.findViewById(R.id.add_phrase).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("", ((EditText) dialog.findViewById(R.id.edit)).getText().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("typed", "old"), listed(activity));
	}

	/** A tapped phrase goes back to the caller and moves to the top. */
	@Test
	public void tapReturnsPhraseAndMovesItFirst() throws Exception {
		store("old", "new");
		PhraseListActivity activity = launch();
		ListView list = (ListView) activity.findViewById(R.id.list);
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		assertReturned(activity, "old");
		assertEquals(List.of("old", "new"), listed(launch()));
	}

	/** Long press, delete and Yes removes the phrase, also when the screen is made anew meanwhile. */
	@Test
	public void longPressDeletesAfterConfirmation() throws Exception {
		store("keep", "drop", "last");
		ActivityController<PhraseListActivity> controller = Robolectric.buildActivity(PhraseListActivity.class).setup();
		PhraseListActivity activity = controller.get();
		AlertDialog confirm = chooseAction(activity, 1, 1);
		assertEquals(activity.getString(R.string.dlg_confirm_delete_message, "drop"), shadowOf(confirm).getMessage());
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("last", "keep"), listed(activity));

		chooseAction(activity, 0, 1);
		activity = controller.recreate().get();
		// Android builds the confirmation that was showing again; Robolectric leaves that to the test.
		activity.showDialog(4001);
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("keep"), listed(activity));
		assertEquals(List.of("keep"), listed(launch()));
	}

	/** The long-press actions: choose returns the phrase, No and cancel keep it. */
	@Test
	public void longPressActions() throws Exception {
		store("one");
		PhraseListActivity activity = launch();
		longPress(activity, 0);
		ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertEquals(3, actions.getCount());
		assertEquals(activity.getString(R.string.phrase_action_cancel), actions.getItemAtPosition(2));

		click(chooseAction(activity, 0, 1), DialogInterface.BUTTON_NEGATIVE);
		chooseAction(activity, 0, 2);
		assertEquals(List.of("one"), listed(activity));
		assertFalse(activity.isFinishing());

		chooseAction(activity, 0, 0);
		assertReturned(activity, "one");
	}

	/** Cancel goes back with no phrase. */
	@Test
	public void cancelReturnsNothing() {
		PhraseListActivity activity = launch();
		activity.findViewById(R.id.cancel).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent());
	}

	/**
	 * PhraseDao: insert adds rows newest first, updateTime moves a row first, delete removes by id;
	 * a database upgrade makes the table anew.
	 */
	@Test
	public void phraseDaoRules() throws Exception {
		store("a", "b", "c");
		PhraseDao dao = new PhraseDao(RuntimeEnvironment.getApplication());
		assertEquals(List.of("c", "b", "a"), rows(dao.selectAll()));
		dao.updateTime(1, System.currentTimeMillis() + 1000);
		assertEquals(List.of("a", "c", "b"), rows(dao.selectAll()));
		dao.delete(3);
		assertEquals(List.of("a", "b"), rows(dao.selectAll()));
		DbHelper helper = new DbHelper(RuntimeEnvironment.getApplication());
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		helper.close();
		assertEquals(List.of(), rows(dao.selectAll()));
		dao.close();
	}

	private static void store(final String... phrases) throws InterruptedException {
		PhraseDao dao = new PhraseDao(RuntimeEnvironment.getApplication());
		for (String phrase : phrases) {
			dao.insert(phrase);
			// The DAO stamps rows with the real clock, so each row gets a later time.
			Thread.sleep(5);
		}
		dao.close();
	}

	private static PhraseListActivity launch() {
		return Robolectric.buildActivity(PhraseListActivity.class).setup().get();
	}

	private static void longPress(final PhraseListActivity activity, final int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
	}

	/** Long-presses a row and taps an action; returns the dialog that is then showing. */
	private static AlertDialog chooseAction(final PhraseListActivity activity, final int position, final int action) {
		longPress(activity, position);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, action, action);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(final AlertDialog dialog, final int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertReturned(final Activity activity, final String phrase) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(phrase, shadowOf(activity).getResultIntent().getStringExtra("phrase"));
	}

	private static List<String> listed(final PhraseListActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		List<String> phrases = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			phrases.add(((Cursor) list.getItemAtPosition(i)).getString(1));
		}
		return phrases;
	}

	private static List<String> rows(final Cursor cursor) {
		List<String> phrases = new ArrayList<String>();
		while (cursor.moveToNext()) {
			phrases.add(cursor.getString(1));
		}
		cursor.close();
		return phrases;
	}
}
