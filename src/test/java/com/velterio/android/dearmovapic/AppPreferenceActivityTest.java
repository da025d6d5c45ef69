/*
 * Drives the settings screen's registered-email preference through Robolectric. Contact rows are
 * inserted into a fake contacts provider, the preference row is clicked, and dialog buttons are
 * pressed in turn. Each click is followed by idling the main looper, so the next dialog is already
 * showing when ShadowDialog's latest dialog is read. Outcomes are checked both in the default
 * shared preferences under registered_email and in the preference's summary. Tasks.start runs
 * before each test, and Tasks.finish is called wherever a check depends on a contacts search
 * having completed.
 */
package com.velterio.android.dearmovapic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;

import com.velterio.android.dearmovapic.dialog.EnterAddressDialog;
import com.velterio.android.dearmovapic.dialog.NoAddressDialog;

import contacts.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppPreferenceActivityTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Tasks.start();
		// Registers the ContactsProvider class for the contacts authority, so inserts made through
		// the content resolver reach a provider inside the test.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** The search offers the one address of the domain, counted once, and Yes registers it. */
	@Test
	public void searchRegistersTheFoundAddress() throws Exception {
		contact(Email.CONTENT_ITEM_TYPE, "me@movapic.com");
		contact(Email.CONTENT_ITEM_TYPE, "me@movapic.com");
		contact(Email.CONTENT_ITEM_TYPE, "me@example.com");
		contact(Phone.CONTENT_ITEM_TYPE, "other@movapic.com");
		AppPreferenceActivity activity = launch();
		AlertDialog confirm = search(activity);
		assertEquals(mContext.getString(R.string.dlg_confirm_register_message, "me@movapic.com"),
				shadowOf(confirm).getMessage());
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		assertRegistered(activity, "me@movapic.com");
	}

	/** No match offers to type one; several are listed, each once, and No saves none of them. */
	@Test
	public void searchWithNoneOrSeveralMatches() throws Exception {
		AppPreferenceActivity activity = launch();
		// With no contacts the search ends in a NoAddressDialog; positive on it, then negative on
		// the dialog that follows, ends at the EnterAddressDialog.
		AlertDialog none = search(activity);
		assertTrue(none instanceof NoAddressDialog);
		click(none, DialogInterface.BUTTON_POSITIVE);
		click(latest(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(latest() instanceof EnterAddressDialog);

		contact(Email.CONTENT_ITEM_TYPE, "a@movapic.com");
		contact(Email.CONTENT_ITEM_TYPE, "b@movapic.com");
		contact(Email.CONTENT_ITEM_TYPE, "a@movapic.com");
		assertEquals(2, pick(search(activity), "b@movapic.com"));
		click(latest(), DialogInterface.BUTTON_NEGATIVE);
		assertRegistered(activity, null);

		// Rows inserted earlier in this test stay in the provider, so adding c makes 3 distinct
		// addresses in the next search.
		contact(Email.CONTENT_ITEM_TYPE, "c@movapic.com");
		assertEquals(3, pick(search(activity), "c@movapic.com"));
		assertEquals(mContext.getString(R.string.dlg_confirm_register_message, "c@movapic.com"),
				shadowOf(latest()).getMessage());
	}

	/** A typed address is confirmed, across a recreation, and registered; an empty one asks again. */
	@Test
	public void typedAddressIsRegistered() throws Exception {
		ActivityController<AppPreferenceActivity> controller = Robolectric.buildActivity(AppPreferenceActivity.class).setup();
		clickAddress(controller.get());
		// With nothing registered, neutral on the first dialog opens the address field; positive
		// with the field still empty brings the EnterAddressDialog back, still showing.
		click(latest(), DialogInterface.BUTTON_NEUTRAL);
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(latest() instanceof EnterAddressDialog);
		assertTrue(latest().isShowing());
		type("typed@movapic.com");
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		// The recreation happens while the confirmation for the typed address is pending, so the
		// new activity must still hold that address for the register to succeed.
		AppPreferenceActivity activity = controller.recreate().get();
		// Android builds the confirmation that was showing again; Robolectric leaves that to the test.
		activity.showDialog(203);
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertRegistered(activity, "typed@movapic.com");
	}

	/** For a registered address, cancel keeps it and delete clears it. */
	@Test
	public void registeredAddressCanBeDeleted() {
		// The address is written straight into preferences before launch, so the screen has to
		// read it at start-up.
		register("me@movapic.com");
		AppPreferenceActivity activity = launch();
		assertRegistered(activity, "me@movapic.com");
		clickAddress(activity);
		assertEquals(mContext.getString(R.string.dlg_select_action_message, "me@movapic.com"),
				shadowOf(latest()).getMessage());
		click(latest(), DialogInterface.BUTTON_NEGATIVE);
		assertRegistered(activity, "me@movapic.com");

		clickAddress(activity);
		click(latest(), DialogInterface.BUTTON_NEUTRAL);
		// Delete stores an empty string rather than removing the key, so
		// assertRegistered(activity, null) would not match here; the summary still falls back to
		// the default text.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(mContext).getString("registered_email", null));
		assertEquals(mContext.getString(R.string.prefs_registered_email_summary), summary(activity));
		assertEquals(mContext.getString(R.string.dlg_deleted_message), ShadowToast.getTextOfLatestToast());
	}

	/** Update searches again, and a second registration in one visit saves the new address. */
	@Test
	public void updateRegistersAnotherAddress() throws Exception {
		AppPreferenceActivity activity = launch();
		clickAddress(activity);
		click(latest(), DialogInterface.BUTTON_NEUTRAL);
		type("first@movapic.com");
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		click(latest(), DialogInterface.BUTTON_POSITIVE);

		contact(Email.CONTENT_ITEM_TYPE, "second@movapic.com");
		clickAddress(activity);
		assertEquals(mContext.getString(R.string.dlg_select_action_message, "first@movapic.com"),
				shadowOf(latest()).getMessage());
		// With an address registered, the first dialog offers actions; positive there and positive
		// on the next dialog start the search, one step more than search() takes.
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		Tasks.finish();
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertRegistered(activity, "second@movapic.com");
	}

	/**
	 * Only the MIME type and the address column are set on the inserted Data row.
	 */
	private void contact(final String mimeType, final String address) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.MIMETYPE, mimeType);
		values.put(Email.DATA, address);
		mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}

	private void register(final String address) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("registered_email", address).commit();
	}

	private static AppPreferenceActivity launch() {
		return Robolectric.buildActivity(AppPreferenceActivity.class).setup().get();
	}

	/**
	 * The registered-email preference is expected at list position 0; idling the looper lets the
	 * dialog opened by the click show before latest() reads it.
	 */
	private static void clickAddress(final AppPreferenceActivity activity) {
		ListView list = activity.getListView();
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asks for a search with no address registered; returns the dialog that shows its outcome. */
	private static AlertDialog search(final AppPreferenceActivity activity) throws Exception {
		// Positive on the first dialog, which is what is offered when nothing is registered,
		// starts the search; Tasks.finish lets it complete, so latest() returns its outcome.
		clickAddress(activity);
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		Tasks.finish();
		return latest();
	}

	/** Taps an address in the list of found ones; returns how many the list held. */
	private static int pick(final AlertDialog dialog, final String address) {
		// Every row equal to address is clicked, and none if nothing matches; the count is read
		// after the click, from the same list.
		ListView list = (ListView) dialog.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			if (address.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return list.getCount();
	}

	private static void type(final String address) {
		((EditText) latest().findViewById(R.id.edit)).setText(address);
	}

	/**
	 * The cast fails with a ClassCastException if the latest dialog is not an AlertDialog.
	 */
	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(final AlertDialog dialog, final int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A null address means the key is absent and the summary shows the default summary string;
	 * otherwise the summary must equal the address itself.
	 */
	private void assertRegistered(final AppPreferenceActivity activity, final String address) {
		assertEquals(address, PreferenceManager.getDefaultSharedPreferences(mContext).getString("registered_email", null));
		assertEquals(address == null ? mContext.getString(R.string.prefs_registered_email_summary) : address,
				summary(activity));
	}

	private static String summary(final AppPreferenceActivity activity) {
		return activity.getPreferenceScreen().findPreference("registered_email").getSummary().toString();
	}
}
