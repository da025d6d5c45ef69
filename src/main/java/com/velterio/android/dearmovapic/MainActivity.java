/*
 * Builds an email that carries one photo, an optional message and a subject made of short option
 * markers, and hands it to a mail app via SendActionIntent. Photos come from the camera, the
 * gallery or an ACTION_SEND share at launch; each path shows a progress dialog and runs the single
 * OpenPhoto instance, whose callback swaps the displayed bitmap and records its URI. The subject
 * joins, in fixed order, the marker of the checked button in four radio groups and one marker per
 * checked style box. Phrases from PhraseListActivity and emoji buttons are inserted at the message
 * cursor, and the recipient is the address AppPreferenceActivity stored.
 */
package com.velterio.android.dearmovapic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velterio.android.lib.intent.SendActionIntent;
import com.velterio.android.lib.util.CallbackFunction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {

	/**
	 * Folder under the external storage root where camera captures are written.
	 */
	private static final String	SAVE_DIR			= "movapic_helper";
	/**
	 * Request codes that tell the results apart in onActivityResult.
	 */
	private static final int	REQUEST_CAMERA		= 2000;
	private static final int	REQUEST_GALLERY		= 2001;
	private static final int	REQUEST_PHRASE		= 2002;
	private static final int	DIALOG_PROGRESS		= 100;

	/**
	 * Radio button id to subject marker, filled in init(). Each getter turns an id missing from
	 * its map into "", so an unknown selection adds nothing.
	 */
	private final Map<Integer, String>  mTypeMap = new HashMap<Integer, String>();
	private final Map<Integer, String>  mPositionMap = new HashMap<Integer, String>();
	private final Map<Integer, String>  mColorMap = new HashMap<Integer, String>();
	private final Map<Integer, String>  mTextSizeMap = new HashMap<Integer, String>();

	/**
	 * Second-resolution timestamp that names each camera file, giving names in the form
	 * yyyyMMddHHmmss.jpg.
	 */
	private final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * File the camera was told to write to; it is set before the camera starts and consumed and
	 * cleared when the result comes back.
	 */
	private Uri mCaptureUri = null;
	/**
	 * URI of the photo currently shown; createEmailIntent refuses to build a mail while it is
	 * null.
	 */
	private Uri mImageUri = null;
	/**
	 * Bitmap currently displayed; it is recycled whenever it is replaced or cleared, so its memory
	 * is released before the next image loads.
	 */
	private Bitmap mImage = null;
	/**
	 * Single loader shared by every photo source; it is created in init(), so init must run before
	 * any execute call.
	 */
	private OpenPhoto openPhoto = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.main);

		init();
		// The camera's output file must outlive this activity, which may be recreated while the
		// camera is in front.
		if(savedInstanceState != null) {
			mCaptureUri = savedInstanceState.getParcelable("capture_uri");
		}

		Intent intent = getIntent();
		// A shared image arrives as EXTRA_STREAM, and loading starts straight away.
		if(Intent.ACTION_SEND.equals(intent.getAction())) {
			Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			showDialog(DIALOG_PROGRESS);
			openPhoto.execute(uri);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("capture_uri", mCaptureUri);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void init() {
		// The default choice in each group maps to "", so it adds nothing to the subject.
		mTypeMap.put(R.id.type_photo, "");
		mTypeMap.put(R.id.type_icon, "アイコン");
		mTypeMap.put(R.id.type_background, "背景");

		mPositionMap.put(R.id.position_top, "");
		mPositionMap.put(R.id.position_right, "右");
		mPositionMap.put(R.id.position_left, "左");
		mPositionMap.put(R.id.position_bottom, "下");

		mColorMap.put(R.id.color_white, "");
		mColorMap.put(R.id.color_red, "赤");
		mColorMap.put(R.id.color_blue, "青");
		mColorMap.put(R.id.color_green, "緑");
		mColorMap.put(R.id.color_yellow, "黄");
		mColorMap.put(R.id.color_brown, "茶");
		mColorMap.put(R.id.color_pink, "桃");
		mColorMap.put(R.id.color_orange, "橙");

		mTextSizeMap.put(R.id.size_midium, "");
		mTextSizeMap.put(R.id.size_large, "大");
		mTextSizeMap.put(R.id.size_small, "小");

		openPhoto = new OpenPhoto(getContentResolver(),new CallbackFunction.Callback<Bitmap>()
		{
			@Override
			public void onFinish(CallbackFunction<Bitmap> function,int requestCode)
			{
				// The progress dialog is removed first, so it closes even when the view is missing
				// or loading fails.
				removeDialog(DIALOG_PROGRESS);
				ImageView image = (ImageView)findViewById(R.id.photo);
				if(image == null) {
					return;
				}
				// The old bitmap is detached from the view before it is recycled, so the view
				// never draws a recycled bitmap.
				image.setImageBitmap(null);
				if(mImage != null) {
					mImage.recycle();
					mImage = null;
				}
				try {
					mImage = function.getResult(requestCode);

					if(mImage != null) {
						image.setImageBitmap(mImage);
						mImageUri = openPhoto.getUri();
					}
				}
				catch(FileNotFoundException e) {
					Toast.makeText(MainActivity.this, R.string.error_photo_not_found, Toast.LENGTH_SHORT).show();
				}
				catch(IOException e) {
					Toast.makeText(MainActivity.this, R.string.error_application, Toast.LENGTH_SHORT).show();
					finish();
				}
				catch(Exception e) {
					Toast.makeText(MainActivity.this, R.string.error_application, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageView image = (ImageView)findViewById(R.id.photo);
		if(image != null) {
			image.setImageBitmap(null);
		}
		// The isRecycled check keeps a bitmap that was already released from being recycled a
		// second time.
		if(mImage != null && mImage.isRecycled() == false) {
			mImage.recycle();
			mImage = null;
		}
		mImageUri = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.app_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()) {
		case R.id.menu_prefs:
			Intent intent = new Intent(this,AppPreferenceActivity.class);
			startActivity(intent);
			break;

		case R.id.menu_help:
			Toast.makeText(this, "TODO: ヘルプ実装", Toast.LENGTH_SHORT).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.from_gallery:
			startGalleryApp();
			break;
		case R.id.from_camera:
			startCameraApp();
			break;
		case R.id.fixed_phrase:
			showFixedPhraseActivity();
			break;
		case R.id.clear_button:
			clearAllSettings();
			break;
		// If no app handles the mail intent, the user is told instead of the activity crashing.
		case R.id.create_mail_button: {
			Intent mail = createEmailIntent();
			if(mail != null) {
				try {
					startActivity(mail);
				} catch(ActivityNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.error_activity_not_found, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		}
	}

	/**
	 * The switch button toggles the emoji keyboard and its icon, and hides the soft keyboard when
	 * the emoji keyboard opens. Any other button inserts its tag text at the cursor, so each of
	 * those buttons must carry a tag.
	 */
	public void onEmojiClick(View v) {
		LinearLayout l = (LinearLayout)findViewById(R.id.emoji_keyboard);
		if(l != null) {
			EditText edit = (EditText)findViewById(R.id.message);
			if(v.getId() == R.id.emoji_switch) {
				View keyboard = findViewById(R.id.keyboard);
				if(keyboard.getVisibility() == View.VISIBLE) {
					keyboard.setVisibility(View.GONE);
					((ImageButton)v).setImageResource(R.drawable.emoji_open);
				}
				else {
					keyboard.setVisibility(View.VISIBLE);
					((ImageButton)v).setImageResource(R.drawable.emoji_close);
					InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(edit.getApplicationWindowToken(), 0);
				}
			}
			else {
				insertText(R.id.message, v.getTag().toString());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored; in that case mCaptureUri stays set until the
		// next capture replaces it.
		if(RESULT_OK == resultCode) {
			switch(requestCode) {
			case REQUEST_CAMERA:
				showDialog(DIALOG_PROGRESS);
				// The image is read from the file URI handed to the camera, which is saved across
				// recreation, rather than from data.
				openPhoto.execute(mCaptureUri);
				mCaptureUri = null;
				break;
			case REQUEST_GALLERY:
				Uri uri = data.getData();
				if(uri == null) {
					Toast.makeText(this, R.string.error_can_not_open_picture, Toast.LENGTH_SHORT).show();
				}
				else {
					showDialog(DIALOG_PROGRESS);
					openPhoto.execute(uri);
				}
				break;
			case REQUEST_PHRASE:
				String phrase = data.getStringExtra("phrase");
				if(TextUtils.isEmpty(phrase) == false) {
					insertText(R.id.message, phrase);
				}
				break;
			}
		}
	}

	/**
	 * Resets the photo, the message, every radio group and every style box to the defaults whose
	 * markers are empty, so a fresh subject is empty.
	 */
	private void clearAllSettings() {
		if(mImage != null && mImage.isRecycled() == false) {
			mImage.recycle();
			mImage = null;
		}
		mImageUri = null;
		ImageView photo = (ImageView)findViewById(R.id.photo);
		photo.setImageDrawable(null);

		EditText message = (EditText)findViewById(R.id.message);
		message.setText("");

		RadioGroup type = (RadioGroup)findViewById(R.id.photo_type);
		type.check(R.id.type_photo);

		RadioGroup position = (RadioGroup)findViewById(R.id.text_position);
		position.check(R.id.position_top);

		RadioGroup color = (RadioGroup)findViewById(R.id.text_color);
		color.check(R.id.color_white);

		RadioGroup size = (RadioGroup)findViewById(R.id.text_size);
		size.check(R.id.size_midium);

		CheckBox gray = (CheckBox)findViewById(R.id.style_gray);
		gray.setChecked(false);
		CheckBox mirror = (CheckBox)findViewById(R.id.style_mirror);
		mirror.setChecked(false);
		CheckBox series = (CheckBox)findViewById(R.id.style_series);
		series.setChecked(false);
		CheckBox portrait = (CheckBox)findViewById(R.id.style_portrait);
		portrait.setChecked(false);
	}

	/**
	 * Names the capture from the current time plus ".jpg" under SAVE_DIR. If the folder is missing
	 * and cannot be created, the camera is not started and mCaptureUri is left unchanged.
	 */
	private void startCameraApp() {
		String date = FORMAT.format(new Date());
		StringBuilder builder = new StringBuilder();
		builder.append(date);
		builder.append(".jpg");

		File picDir = new File(Environment.getExternalStorageDirectory(),SAVE_DIR);
		if((picDir.exists() == false) && picDir.mkdirs() == false) {
			Toast.makeText(this, R.string.error_invalid_save_dir, Toast.LENGTH_SHORT).show();
		}
		else {
			File file = new File(picDir,builder.toString());
			mCaptureUri = Uri.fromFile(file);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
			startActivityForResult(intent, REQUEST_CAMERA);
		}
	}

	private void startGalleryApp() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * Returns null after showing a message when no photo is loaded. The subject joins type,
	 * position, color, size and option markers in that order: for example, the icon type, right
	 * position, red color, default size and the gray box give "アイコン" + "右" + "赤" + "" + "灰" =
	 * "アイコン右赤灰". A recipient is set only when a non-empty address is registered.
	 */
	private Intent createEmailIntent() {
		Intent intent = null;
		if(mImageUri == null) {
			Toast.makeText(this, R.string.error_no_photo, Toast.LENGTH_SHORT).show();
		}
		else {
			StringBuilder subject = new StringBuilder();
			subject.append(getTypeText());
			subject.append(getPositionText());
			subject.append(getColorText());
			subject.append(getSizeText());
			subject.append(getOptionText());

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String mail = prefs.getString("registered_email", null);

			SendActionIntent sendIntent = new SendActionIntent();
			if(TextUtils.isEmpty(mail) == false) {
				sendIntent.setAddress(mail);
			}
			sendIntent.setSubject(subject.toString());
			sendIntent.setText(getMessage());
			sendIntent.setAttachment(mImageUri, "image/jpg");
			intent = sendIntent;
		}

		return intent;
	}

	private String getMessage() {
		TextView message = (TextView)findViewById(R.id.message);
		String msg = message.getText().toString();
		if(msg == null) {
			msg = "";
		}
		return msg;
	}

	private String getTypeText() {
		RadioGroup rg = (RadioGroup)findViewById(R.id.photo_type);

		String ret = mTypeMap.get(rg.getCheckedRadioButtonId());
		if(ret == null) {
			ret = "";
		}
		return ret;
	}

	private String getPositionText() {
		RadioGroup rg = (RadioGroup)findViewById(R.id.text_position);

		String ret = mPositionMap.get(rg.getCheckedRadioButtonId());
		if(ret == null) {
			ret = "";
		}
		return ret;
	}

	private String getColorText() {
		RadioGroup rg = (RadioGroup)findViewById(R.id.text_color);

		String ret = mColorMap.get(rg.getCheckedRadioButtonId());
		if(ret == null) {
			ret = "";
		}
		return ret;
	}

	private String getSizeText() {
		RadioGroup rg = (RadioGroup)findViewById(R.id.text_size);

		String ret = mTextSizeMap.get(rg.getCheckedRadioButtonId());
		if(ret == null) {
			ret = "";
		}
		return ret;
	}

	/**
	 * Markers are appended in the fixed order gray, mirror, series, portrait, and a box that
	 * cannot be found is skipped.
	 */
	private String getOptionText() {
		StringBuilder builder = new StringBuilder();

		CheckBox cb;
		cb = (CheckBox)findViewById(R.id.style_gray);
		if((cb != null) && cb.isChecked()) {
			builder.append("灰");
		}
		cb = (CheckBox)findViewById(R.id.style_mirror);
		if((cb != null) && cb.isChecked()) {
			builder.append("鏡");
		}
		cb = (CheckBox)findViewById(R.id.style_series);
		if((cb != null) && cb.isChecked()) {
			builder.append("連");
		}
		cb = (CheckBox)findViewById(R.id.style_portrait);
		if((cb != null) && cb.isChecked()) {
			builder.append("ポ");
		}

		return builder.toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case DIALOG_PROGRESS: {
				ProgressDialog pd = new ProgressDialog(this);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage(getString(R.string.dlg_now_loading));
				pd.setCancelable(false);
				dialog = pd;
				break;
			}

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	private void showFixedPhraseActivity() {
		Intent intent = PhraseListActivity.createIntent(getApplicationContext());
		startActivityForResult(intent, REQUEST_PHRASE);
	}

	/**
	 * Replaces the current selection with newText, or inserts at the cursor when nothing is
	 * selected, then places the cursor just after the inserted text. An empty newText changes
	 * nothing. For example, "abcd" with 1..3 selected and "X" inserted becomes "aXd" with the
	 * cursor at 2.
	 */
	private void insertText(int editTextId, CharSequence newText){
		if(TextUtils.isEmpty(newText) == false) {
			View v = findViewById(editTextId);
			if(v instanceof EditText) {
				EditText edit = (EditText)v;
				CharSequence text = edit.getText();

				int start = edit.getSelectionStart();
				int end =  edit.getSelectionEnd();
				// A selection made backwards has start past end, so the two are swapped before
				// slicing.
				if(start > end) {
					int tmp = start;
					start = end;
					end = tmp;
				}

				CharSequence front = text.subSequence(0, start);
				CharSequence back = text.subSequence(end, text.length());
				edit.setText(front);
				edit.append(newText);
				edit.append(back);
				edit.setSelection(start + newText.length());
			}
		}
	}
}
