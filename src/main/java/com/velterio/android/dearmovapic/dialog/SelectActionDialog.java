/*
 * Offers update, delete or cancel for the address saved in the default preferences and inserts
 * that address into the message. The BUTTON constants map the which value sent to the listener
 * onto each action.
 */
package com.velterio.android.dearmovapic.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velterio.android.dearmovapic.R;
import com.velterio.android.lib.dialog.Dialog;

public class SelectActionDialog extends Dialog {
	/**
	 * EnterAddressDialog fills its field from this same key, so the two keys must stay equal.
	 */
	private static final String KEY_REGISTERED_EMAIL = "registered_email";

	/**
	 * Update uses the positive slot and delete uses the neutral slot, so listeners must compare
	 * which against these names rather than rely on the order of the buttons on screen.
	 */
	public static final int BUTTON_REPLACE = DialogInterface.BUTTON_POSITIVE;
	public static final int BUTTON_CANCEL = DialogInterface.BUTTON_NEGATIVE;
	public static final int BUTTON_DELETE = DialogInterface.BUTTON_NEUTRAL;

	public SelectActionDialog(Context context, OnClickListener listener) {
		super(context);

		setTitle(R.string.dlg_select_action_title);
		setMessage(context.getString(R.string.dlg_select_action_message, loadMailAddress(context)));
		setButtons(R.string.dlg_select_action_update_btn,
				R.string.dlg_button_cancel,
				R.string.dlg_select_action_delete_btn,
				listener);
	}

	private String loadMailAddress(Context context) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The empty default keeps the formatted message from showing "null" when no address is
		// saved.
		return pref.getString(KEY_REGISTERED_EMAIL, "");
	}
}
