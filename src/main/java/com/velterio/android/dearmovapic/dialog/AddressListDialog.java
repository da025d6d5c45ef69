/*
 * Lists the given addresses and sends both a row tap and the cancel button to one listener. A row
 * arrives as its position, zero or more, and cancel arrives as the negative BUTTON_NEGATIVE, so
 * the two can be told apart.
 */
package com.velterio.android.dearmovapic.dialog;

import android.content.Context;

import com.velterio.android.dearmovapic.R;
import com.velterio.android.lib.dialog.Dialog;

public class AddressListDialog extends Dialog {

	public AddressListDialog(Context context, OnClickListener listener, String[] addresses) {
		super(context);
		setTitle(R.string.dlg_address_list_title);
		setMessage(R.string.dlg_address_list_message);
		setNegativeButton(R.string.dlg_button_cancel, listener);
		createListView(addresses, listener);
	}

}
