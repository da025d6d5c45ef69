/*
 * Shows a text field with OK and Cancel buttons. The field is filled in first with the address
 * saved under registered_email in the default preferences, and the click handler reads the typed
 * text through getAddress.
 */
package com.velterio.android.dearmovapic.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.velterio.android.dearmovapic.R;
import com.velterio.android.lib.dialog.Dialog;

public class EnterAddressDialog extends Dialog {
	private View mView = null;
	private EditText mEdit = null;

	public EnterAddressDialog(Context context, OnClickListener listener) {
		super(context);

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.edit_password, null);
		mEdit = (EditText) mView.findViewById(R.id.edit);

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// This is the same key SelectActionDialog reads, so the two must stay equal.
		final String mail = pref.getString("registered_email", null);
		// A missing or empty saved value leaves the field as the layout defines it.
		if (!TextUtils.isEmpty(mail)) {
			mEdit.setText(mail);
		}

		setTitle(R.string.dlg_direct_title);
		setMessage(context.getString(R.string.dlg_direct_message));
		setView(mView);
		setButtons(R.string.dlg_button_ok,
				R.string.dlg_button_cancel,
				listener);
	}

	public String getAddress() {
		// This returns null only when the layout has no view with the edit id. Otherwise it
		// returns the current text, which is empty if nothing was typed.
		if (mEdit == null) {
			return null;
		}
		final CharSequence text = mEdit.getText();
		return text == null ? null : text.toString();
	}
}
