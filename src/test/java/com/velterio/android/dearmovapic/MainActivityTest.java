/*
 * Exercises the main screen with Robolectric. Pictures are written as real PNG files in the cache
 * folder and handed in through share intents or activity results; the shown photo, the composed
 * mail intent and the toasts are then checked. Native graphics mode makes bitmaps decode and draw
 * at their real pixel sizes, which the width checks rely on. Tasks.start runs before each test,
 * and Tasks.finish is called after each step that loads a photo, before the photo is read.
 */
package com.velterio.android.dearmovapic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import media.MediaProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Tasks.start();
	}

	/** The app's start: the launcher's intent opens the main screen, saved as a picture. */
	@Test
	@Config(qualifiers = "h720dp")
	public void launchShowsMainScreen() throws Exception {
		Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		// isShown needs the view and every ancestor to be visible, so each option group and both
		// buttons must be visible right after setup.
		for (int id : new int[] { R.id.photo, R.id.message, R.id.photo_type, R.id.text_position, R.id.text_color,
				R.id.text_size, R.id.photo_style, R.id.clear_button, R.id.create_mail_button }) {
			assertTrue(activity.findViewById(id).isShown());
		}
		View root = activity.getWindow().getDecorView();
		// The decor view has its size only after setup() has laid it out; a zero size would make
		// createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist.
		File out = new File("target/main-screen.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Main screen saved to " + out.getAbsolutePath());
	}

	/** The gallery's pick is loaded scaled and shown; a result without a Uri keeps the photo. */
	@Test
	public void galleryPickShowsScaledPhoto() throws Exception {
		MainActivity activity = launch();
		activity.findViewById(R.id.from_gallery).performClick();
		// The gallery request goes through startActivityForResult, which Robolectric records here
		// instead of starting anything.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		// A 640x480 picture comes back shown at 160x120, a quarter of each side.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(640, 480)));
		Tasks.finish();
		Bitmap shown = shownPhoto(activity);
		assertEquals(160, shown.getWidth());
		assertEquals(120, shown.getHeight());

		// An OK result with no data Uri only shows the toast; the bitmap shown before stays in
		// place.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		Tasks.finish();
		assertEquals(mContext.getString(R.string.error_can_not_open_picture), ShadowToast.getTextOfLatestToast());
		assertEquals(shown, shownPhoto(activity));
	}

	/** The camera writes to a dated .jpg under the save folder, which is then shown. */
	@Test
	public void cameraPictureIsShown() throws Exception {
		// Registers MediaProvider for the media authority, so media Uris used during capture have
		// a provider in the test.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.from_camera).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The file is made as soon as the camera is asked for, before any result arrives;
		// listFiles returns null if the folder is missing, which would fail at length.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "movapic_helper").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("\\d{14}\\.jpg"));

		// A cancelled capture leaves no photo shown, even though the file exists.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		Tasks.finish();
		assertNull(shownPhoto(activity));

		// A 100-wide picture is shown at its full width, unlike the 640-wide gallery pick.
		shoot(capture, 100);
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Tasks.finish();
		assertEquals(100, shownPhoto(activity).getWidth());

		// The screen may be made anew while the camera is in front, and still shows its picture.
		activity.findViewById(R.id.from_camera).performClick();
		capture = shadowOf(activity).getNextStartedActivityForResult();
		// The capture intent comes from the old activity, while the result goes to the new one.
		activity = controller.recreate().get();
		shoot(capture, 60);
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Tasks.finish();
		assertEquals(60, shownPhoto(activity).getWidth());
	}

	/** Writes a picture of the given width where the camera was asked to save it. */
	private void shoot(final ShadowActivity.IntentForResult capture, final int width) throws Exception {
		// Reads the Uri the activity put in EXTRA_OUTPUT and writes an 80-high JPEG there through
		// the content resolver.
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = mContext.getContentResolver().openOutputStream(output)) {
			Bitmap.createBitmap(width, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Another app's share of an image opens the main screen with that photo. */
	@Test
	public void sharedImageIsShown() throws Exception {
		// resolveActivity checks that the manifest's filter for an ACTION_SEND of image/png picks
		// MainActivity.
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture(120, 90));
		assertEquals(MainActivity.class.getName(),
				mContext.getPackageManager().resolveActivity(share, 0).activityInfo.name);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
		Tasks.finish();
		// A 120-wide picture is shown without scaling.
		assertEquals(120, shownPhoto(activity).getWidth());
	}

	/** The mail goes to the registered address with the options' codes, message and photo. */
	@Test
	public void createMailSendsPhotoWithSubjectCodes() throws Exception {
		// A registered address is put straight into preferences so that the mail gets EXTRA_EMAIL.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("registered_email", "me@movapic.com").commit();
		Uri photo = picture(120, 90);
		MainActivity activity = share(photo);
		// Red colour, large size and the gray and mirror styles are chosen; the expected subject
		// lists their codes in that order.
		check(activity, R.id.text_color, R.id.color_red);
		check(activity, R.id.text_size, R.id.size_large);
		((CheckBox) activity.findViewById(R.id.style_gray)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.style_mirror)).setChecked(true);
		((EditText) activity.findViewById(R.id.message)).setText("hello");

		Intent mail = createMail(activity);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "me@movapic.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("赤大灰鏡", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("hello", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(photo, mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("image/jpg", mail.getType());
	}

	/** The subject's codes follow type, position, colour, size, styles; defaults and no address add nothing. */
	@Test
	public void subjectRulesAndMissingAddress() throws Exception {
		// With every option at its default and no registered address, the mail has neither a
		// subject nor EXTRA_EMAIL.
		MainActivity activity = share(picture(120, 90));
		Intent mail = createMail(activity);
		assertFalse(mail.hasExtra(Intent.EXTRA_SUBJECT));
		assertFalse(mail.hasExtra(Intent.EXTRA_EMAIL));

		// The options are set in a different order from the subject's, and the styles in reverse,
		// so the expected string shows that the activity fixes the order, not the moment an option
		// is set.
		check(activity, R.id.text_size, R.id.size_small);
		check(activity, R.id.text_color, R.id.color_orange);
		check(activity, R.id.text_position, R.id.position_bottom);
		check(activity, R.id.photo_type, R.id.type_icon);
		for (int id : new int[] { R.id.style_portrait, R.id.style_series, R.id.style_mirror, R.id.style_gray }) {
			((CheckBox) activity.findViewById(id)).setChecked(true);
		}
		assertEquals("アイコン下橙小灰鏡連ポ", createMail(activity).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** Without a photo, or without a mail app, the user gets a toast and no mail. */
	@Test
	public void createMailErrors() throws Exception {
		MainActivity activity = launch();
		// With no photo, the button only shows a toast and starts nothing, so
		// getNextStartedActivity is null.
		activity.findViewById(R.id.create_mail_button).performClick();
		assertEquals(mContext.getString(R.string.error_no_photo), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity = share(picture(120, 90));
		// No other app answers the mail, and this app's own share entry is taken away.
		shadowOf(mContext.getPackageManager()).clearIntentFilterForActivity(new ComponentName(mContext, MainActivity.class));
		// checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents that
		// no activity resolves; the toast shows that the activity catches it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.create_mail_button).performClick();
		assertEquals(mContext.getString(R.string.error_activity_not_found), ShadowToast.getTextOfLatestToast());
	}

	/** Clear all puts photo, message and every option back to its default. */
	@Test
	public void clearAllRestoresDefaults() throws Exception {
		MainActivity activity = share(picture(120, 90));
		((EditText) activity.findViewById(R.id.message)).setText("hello");
		check(activity, R.id.text_position, R.id.position_left);
		check(activity, R.id.text_color, R.id.color_blue);
		check(activity, R.id.text_size, R.id.size_large);
		int[] styles = { R.id.style_gray, R.id.style_mirror, R.id.style_series, R.id.style_portrait };
		for (int id : styles) {
			((CheckBox) activity.findViewById(id)).setChecked(true);
		}

		// Clear is pressed after a shared photo has loaded and every option group has changed.
		activity.findViewById(R.id.clear_button).performClick();
		assertNull(((ImageView) activity.findViewById(R.id.photo)).getDrawable());
		assertEquals("", ((EditText) activity.findViewById(R.id.message)).getText().toString());
		assertEquals(R.id.position_top, ((RadioGroup) activity.findViewById(R.id.text_position)).getCheckedRadioButtonId());
		assertEquals(R.id.color_white, ((RadioGroup) activity.findViewById(R.id.text_color)).getCheckedRadioButtonId());
		assertEquals(R.id.size_midium, ((RadioGroup) activity.findViewById(R.id.text_size)).getCheckedRadioButtonId());
		for (int id : styles) {
			assertFalse(((CheckBox) activity.findViewById(id)).isChecked());
		}
		// The toast proves the photo is dropped from the activity's state, not only from the view.
		activity.findViewById(R.id.create_mail_button).performClick();
		assertEquals(mContext.getString(R.string.error_no_photo), ShadowToast.getTextOfLatestToast());
	}

	/** The switch shows and hides the emoji keyboard; an emoji replaces the selection. */
	@Test
	public void emojiKeyboardInsertsAtCursor() {
		MainActivity activity = launch();
		ImageButton toggle = (ImageButton) activity.findViewById(R.id.emoji_switch);
		View keyboard = activity.findViewById(R.id.keyboard);
		// The emoji keyboard starts hidden; each toggle flips its visibility and swaps the
		// button's drawable.
		assertFalse(keyboard.isShown());
		toggle.performClick();
		assertTrue(keyboard.isShown());
		assertEquals(R.drawable.emoji_close, shadowOf(toggle.getDrawable()).getCreatedFromResId());

		EditText message = (EditText) activity.findViewById(R.id.message);
		message.setText("abcd");
		// The selection from 1 to 3 covers bc, so the heart replaces it and the cursor lands after
		// it, at 1 + 1 = 2.
		message.setSelection(1, 3);
		activity.findViewById(R.id.emoji_heart_fill).performClick();
		assertEquals("a♥d", message.getText().toString());
		assertEquals(2, message.getSelectionStart());

		toggle.performClick();
		assertFalse(keyboard.isShown());
		assertEquals(R.drawable.emoji_open, shadowOf(toggle.getDrawable()).getCreatedFromResId());
	}

	/** The phrase list's choice is inserted at the cursor; an empty one inserts nothing. */
	@Test
	public void fixedPhraseIsInserted() {
		MainActivity activity = launch();
		EditText message = (EditText) activity.findViewById(R.id.message);
		message.setText("ab");
		// With the cursor at 1, XY goes between a and b and the cursor moves to 1 + 2 = 3.
		message.setSelection(1);
		activity.findViewById(R.id.fixed_phrase).performClick();
		ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PhraseListActivity.class.getName(), list.intent.getComponent().getClassName());

		// The phrase comes back in the phrase extra of the result intent.
		shadowOf(activity).receiveResult(list.intent, Activity.RESULT_OK, new Intent().putExtra("phrase", "XY"));
		assertEquals("aXYb", message.getText().toString());
		assertEquals(3, message.getSelectionStart());
		// An empty phrase leaves the text as it was.
		shadowOf(activity).receiveResult(list.intent, Activity.RESULT_OK, new Intent().putExtra("phrase", ""));
		assertEquals("aXYb", message.getText().toString());
	}

	/** insertText: a selection made backwards is replaced like a forward one. */
	@Test
	public void insertTextReplacesBackwardSelection() {
		MainActivity activity = launch();
		EditText message = (EditText) activity.findViewById(R.id.message);
		message.setText("abcd");
		// Start 3 and end 1 cover the same bc as setSelection(1, 3), and the note replaces them
		// the same way.
		message.setSelection(3, 1);
		activity.findViewById(R.id.emoji_note).performClick();
		assertEquals("a♪d", message.getText().toString());
		assertEquals(2, message.getSelectionStart());
	}

	/** The menu holds Settings, which opens the settings screen, and Help, which shows its toast. */
	@Test
	public void menuOpensSettingsAndHelp() {
		MainActivity activity = launch();
		RoboMenu menu = new RoboMenu(activity);
		// onCreateOptionsMenu is called directly on a RoboMenu, since no real menu is shown.
		activity.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());

		activity.onOptionsItemSelected(menu.findItem(R.id.menu_prefs));
		assertEquals(AppPreferenceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_help));
		assertEquals("TODO: ヘルプ実装", ShadowToast.getTextOfLatestToast());
	}

	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Starts the activity with an image share and calls Tasks.finish, so the photo is already
	 * loaded when the test goes on.
	 */
	private MainActivity share(final Uri photo) throws Exception {
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
		Tasks.finish();
		return activity;
	}

	/**
	 * RadioGroup.check also fires the group's change listener, as a tap would.
	 */
	private static void check(final Activity activity, final int group, final int button) {
		((RadioGroup) activity.findViewById(group)).check(button);
	}

	/**
	 * Returns null when the click starts no activity.
	 */
	private static Intent createMail(final Activity activity) {
		activity.findViewById(R.id.create_mail_button).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Each call makes a new temp PNG in the cache folder and returns a file: Uri to it.
	 */
	private Uri picture(final int width, final int height) throws Exception {
		File file = File.createTempFile("picture", ".png", mContext.getCacheDir());
		write(file, width, height);
		return Uri.fromFile(file);
	}

	private static void write(final File file, final int width, final int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The whole bitmap is filled with one colour; PNG is lossless, so the quality of 100 is
		// ignored.
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Returns null when no photo is set; the cast assumes the shown drawable is a BitmapDrawable.
	 */
	private static Bitmap shownPhoto(final Activity activity) {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo)).getDrawable();
		return drawable == null ? null : drawable.getBitmap();
	}
}
