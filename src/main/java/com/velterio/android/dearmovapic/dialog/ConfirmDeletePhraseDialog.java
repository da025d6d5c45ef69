/*
 * Asks yes or no before a phrase is deleted and puts the phrase text into the message. Because it
 * keeps the base Dialog's setting, the back key does not close it.
 */
package com.velterio.android.dearmovapic.dialog;

import android.content.Context;

import com.velterio.android.dearmovapic.R;
import com.velterio.android.lib.dialog.Dialog;

public class ConfirmDeletePhraseDialog extends Dialog {

	public ConfirmDeletePhraseDialog(Context context, OnClickListener listener, String phrase) {
		super(context);
		setTitle(R.string.dlg_confirm_delete_title);
		setMessage(context.getString(R.string.dlg_confirm_delete_message, phrase));
		setButtons(R.string.dlg_button_yes,
				R.string.dlg_button_no,
				listener);
	}
}
