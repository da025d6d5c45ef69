/*
 * Asks yes or no about registering an address, shows that address in the message, and keeps it.
 */
package com.velterio.android.dearmovapic.dialog;

import android.content.Context;

import com.velterio.android.dearmovapic.R;
import com.velterio.android.lib.dialog.Dialog;

public class ConfirmRegisterDialog extends Dialog {
	private String mAddress = null;

	public ConfirmRegisterDialog(Context context, OnClickListener listener, String address) {
		super(context);
		// Kept so a click handler that holds this dialog can read the address back through
		// getAddress.
		mAddress = address;

		setTitle(R.string.dlg_confirm_register_title);
		setMessage(context.getString(R.string.dlg_confirm_register_message, address));
		setButtons(R.string.dlg_button_yes,
				R.string.dlg_button_no,
				listener);
	}

	public String getAddress() {
		return mAddress;
	}
}
