/*
 * Yes-or-no dialog worded from the not-found strings. Both answers go to one listener, which tells
 * them apart by BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.velterio.android.dearmovapic.dialog;

import android.content.Context;

import com.velterio.android.dearmovapic.R;
import com.velterio.android.lib.dialog.Dialog;

public class NoAddressDialog extends Dialog {

	public NoAddressDialog(Context context, OnClickListener listener) {
		super(context);
		setTitle(R.string.dlg_not_found_title);
		setMessage(R.string.dlg_not_found_message);
		setButtons(R.string.dlg_button_yes,
				R.string.dlg_button_no,
				listener);
	}

}
