/*
 * Asks whether to search and offers yes, no and a third button for direct input, all sent to one
 * listener.
 */
package com.velterio.android.dearmovapic.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.velterio.android.dearmovapic.R;
import com.velterio.android.lib.dialog.Dialog;

public class ConfirmSearchDialog extends Dialog {
	public static final int ID = 10001;

	/**
	 * These constants name the which values the listener receives.
	 */
	public static final int BTN_YES = DialogInterface.BUTTON_POSITIVE;
	public static final int BTN_NO = DialogInterface.BUTTON_NEGATIVE;
	/**
	 * Direct input uses the neutral slot, so which equals BUTTON_NEUTRAL when it is pressed.
	 */
	public static final int BTN_DIRECT_INPUT = DialogInterface.BUTTON_NEUTRAL;

	public ConfirmSearchDialog(Context context, OnClickListener listener) {
		super(context);

		setTitle(R.string.dlg_confirm_search_title);
		setMessage(R.string.dlg_confirm_search_message);
		setButtons(R.string.dlg_button_yes,
				R.string.dlg_button_no,
				R.string.dlg_confirm_search_direct_input,
				listener);
	}
}
