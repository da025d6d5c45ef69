/*
 * Lets the user set, replace or clear the one email address stored under "registered_email" in the
 * default shared preferences, through a chain of numbered managed dialogs. Tapping that preference
 * opens a search confirmation when nothing is stored, and an action choice otherwise. A search
 * runs SearchAddress asynchronously and branches on how many addresses come back, while manual
 * entry feeds the same register confirmation. mFoundAddress and mRegisterAddress carry state
 * between dialogs and survive recreation; onCreateDialog reads them when it builds the list and
 * confirmation dialogs, so they must be set before showDialog is called for those ids.
 */
package com.velterio.android.dearmovapic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.velterio.android.dearmovapic.dialog.AddressListDialog;
import com.velterio.android.dearmovapic.dialog.ConfirmRegisterDialog;
import com.velterio.android.dearmovapic.dialog.ConfirmSearchDialog;
import com.velterio.android.dearmovapic.dialog.EnterAddressDialog;
import com.velterio.android.dearmovapic.dialog.NoAddressDialog;
import com.velterio.android.dearmovapic.dialog.SelectActionDialog;
import com.velterio.android.lib.util.CallbackFunction;

public class AppPreferenceActivity extends PreferenceActivity {

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; any id not handled there goes to
	 * the superclass, so each value must stay distinct within this activity.
	 */
	private static final int DIALOG_PROGRESS				= 100;
	private static final int DIALOG_CONFIRM_SEARCH			= 200;
	private static final int DIALOG_ENTER_ADDRESS			= 201;
	private static final int DIALOG_SEARCH_PROGRESS			= 202;
	private static final int DIALOG_CONFIRM_REGISTER		= 203;
	private static final int DIALOG_SELECT_ADDRESS			= 204;
	private static final int DIALOG_NO_ADDRESS				= 205;
	private static final int DIALOG_SELECT_ACTION			= 207;

	/**
	 * Addresses from the last search. It is null before any search and is reset to null when a new
	 * one starts, and the list dialog's click position indexes into it.
	 */
	private String[] mFoundAddress = null;
	/**
	 * Address awaiting confirmation; it is handed to ConfirmRegisterDialog's constructor when that
	 * dialog is built.
	 */
	private String mRegisterAddress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialogs that Android rebuilds after a recreation show what the flow had found or
		// was given.
		if(savedInstanceState != null) {
			mFoundAddress = savedInstanceState.getStringArray("found_address");
			mRegisterAddress = savedInstanceState.getString("register_address");
		}
		addPreferencesFromResource(R.xml.app_preferences);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// With a null default, both a missing key and the empty string left by a deletion show the
		// generic summary instead of an address.
		String mail = prefs.getString("registered_email", null);

		Preference mailPref = getPreferenceScreen().findPreference("registered_email");
		if(TextUtils.isEmpty(mail)) {
			mailPref.setSummary(R.string.prefs_registered_email_summary);
		}
		else {
			mailPref.setSummary(mail);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("found_address", mFoundAddress);
		outState.putString("register_address", mRegisterAddress);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		boolean ret = false;
		// Only the email preference is handled here; returning true marks the click as consumed,
		// so default preference handling is skipped for it.
		if("registered_email".equals(preference.getKey())) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String mail = prefs.getString("registered_email", null);
			if(TextUtils.isEmpty(mail)) {
				showDialog(DIALOG_CONFIRM_SEARCH);
			}
			else {
				showDialog(DIALOG_SELECT_ACTION);
			}
			ret = true;
		}
		else {
			ret = super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		return ret;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case DIALOG_PROGRESS:
			case DIALOG_SEARCH_PROGRESS:
				ProgressDialog pd = new ProgressDialog(this);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Both ids share one non-cancelable spinner; only the message differs.
				pd.setMessage(getString(id == DIALOG_PROGRESS ? R.string.dlg_now_loading : R.string.dlg_searching));
				pd.setCancelable(false);
				dialog = pd;
				break;

			case DIALOG_CONFIRM_SEARCH:
				dialog = new ConfirmSearchDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog instanceof ConfirmSearchDialog) {
							switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								searchRegisteredAddress();
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								Toast.makeText(AppPreferenceActivity.this, R.string.dlg_not_registered_message, Toast.LENGTH_SHORT).show();
								break;

							// The neutral button skips the search and lets the user type an
							// address instead.
							case DialogInterface.BUTTON_NEUTRAL:
								showDialog(DIALOG_ENTER_ADDRESS);
								break;
							}
						}
					}
				});
				break;

			case DIALOG_ENTER_ADDRESS:
				dialog = new EnterAddressDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each dialog of a flow is removed once done with, so showDialog builds it
						// again with what it is given now. This one goes first, as it may ask again.
						removeDialog(DIALOG_ENTER_ADDRESS);
						if(dialog instanceof EnterAddressDialog) {
							switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								String address = ((EnterAddressDialog)dialog).getAddress();
								// An empty entry reopens the same dialog, so the user stays at
								// this step until they type something or cancel.
								if(TextUtils.isEmpty(address)) {
									showDialog(DIALOG_ENTER_ADDRESS);
								}
								else {
									mRegisterAddress = address;
									showDialog(DIALOG_CONFIRM_REGISTER);
								}
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								Toast.makeText(AppPreferenceActivity.this, R.string.dlg_not_registered_message, Toast.LENGTH_SHORT).show();
								break;
							}
						}
					}
				});
				break;

			case DIALOG_CONFIRM_REGISTER:
				// The address is fixed into the dialog when it is built, so removing it at the end
				// of every click lets the next showDialog rebuild it with the current
				// mRegisterAddress instead of reusing a cached instance.
				dialog = new ConfirmRegisterDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog instanceof ConfirmRegisterDialog) {
							switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								saveMailAddress(((ConfirmRegisterDialog)dialog).getAddress());
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								Toast.makeText(AppPreferenceActivity.this, R.string.dlg_not_registered_message, Toast.LENGTH_SHORT).show();
								break;
							}
						}
						removeDialog(DIALOG_CONFIRM_REGISTER);
					}
				},
				mRegisterAddress);
				break;

			case DIALOG_SELECT_ADDRESS:
				dialog = new AddressListDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A non-negative which is a list position, and negative values are the
						// standard button constants; a position past the end of mFoundAddress is
						// ignored and the list stays open.
						if(which >= 0) {
							if(which < mFoundAddress.length) {
								mRegisterAddress = mFoundAddress[which];
								// The list is removed before the confirmation opens, so only one
								// dialog shows at a time.
								removeDialog(DIALOG_SELECT_ADDRESS);
								showDialog(DIALOG_CONFIRM_REGISTER);
							}
						}
						else {
							switch(which) {
							case DialogInterface.BUTTON_NEGATIVE:
								removeDialog(DIALOG_SELECT_ADDRESS);
								Toast.makeText(AppPreferenceActivity.this, R.string.dlg_not_registered_message, Toast.LENGTH_SHORT).show();
								break;
							}
						}
					}
				},
				mFoundAddress);
				break;

			case DIALOG_NO_ADDRESS:
				dialog = new NoAddressDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
						case DialogInterface.BUTTON_POSITIVE:
							showDialog(DIALOG_ENTER_ADDRESS);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							Toast.makeText(AppPreferenceActivity.this, R.string.dlg_not_registered_message, Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
				break;

			case DIALOG_SELECT_ACTION:
				dialog = new SelectActionDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
						case DialogInterface.BUTTON_POSITIVE:
							showDialog(DIALOG_CONFIRM_SEARCH);
							break;

						case DialogInterface.BUTTON_NEUTRAL:
							// Deletion stores an empty string rather than removing the key.
							// saveMailAddress then sets the summary to that empty string, so the
							// next lines restore the default summary text.
							saveMailAddress("");
							Preference mailPref = getPreferenceScreen().findPreference("registered_email");
							mailPref.setSummary(R.string.prefs_registered_email_summary);
							Toast.makeText(AppPreferenceActivity.this, R.string.dlg_deleted_message, Toast.LENGTH_SHORT).show();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							Toast.makeText(AppPreferenceActivity.this, "中止", Toast.LENGTH_SHORT).show();
							break;
						}
						// Removed after any button, so the next tap builds it fresh.
						removeDialog(DIALOG_SELECT_ACTION);
					}
				});
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Shows the search spinner, clears old results and starts SearchAddress with this activity.
	 * onFinish picks the next dialog from the result count: null or empty opens the no-address
	 * dialog, one address goes straight to register confirmation, and two or more open the list.
	 * For example, a result of {"a"} sets mRegisterAddress to "a", while {"a","b"} shows both in
	 * the list.
	 */
	protected void searchRegisteredAddress() {
		showDialog(DIALOG_SEARCH_PROGRESS);
		mFoundAddress = null;
		SearchAddress function = new SearchAddress(new CallbackFunction.Callback<String[]>() {
			@Override
			public void onFinish(CallbackFunction<String[]> function, int id) {
				try {
					mFoundAddress = function.getResult(id);

					if(mFoundAddress == null || mFoundAddress.length == 0) {
						showDialog(DIALOG_NO_ADDRESS);
					}
					else if(mFoundAddress.length == 1) {
						mRegisterAddress = mFoundAddress[0];
						showDialog(DIALOG_CONFIRM_REGISTER);
					}
					else {
						showDialog(DIALOG_SELECT_ADDRESS);
					}
				}
				catch(Exception e) {
					// A failed result opens no follow-up dialog; it is logged and the user is told.
					e.printStackTrace();
					Toast.makeText(AppPreferenceActivity.this, R.string.error_application, Toast.LENGTH_SHORT).show();
				}
				// The spinner is removed on both the success and the error path, after the next
				// dialog has been requested.
				removeDialog(DIALOG_SEARCH_PROGRESS);
			}
		});
		function.execute(this);
	}

	/**
	 * A null mail is ignored, while an empty string is stored as is, which is how deletion works.
	 * commit writes synchronously before the summary is updated.
	 */
	protected void saveMailAddress(String mail) {
		if(mail != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("registered_email", mail);
			editor.commit();
			Preference mailPref = getPreferenceScreen().findPreference("registered_email");
			mailPref.setSummary(mail);
		}
	}

}
