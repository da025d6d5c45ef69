/*
 * Shows a cancelable list of phrase actions read from a string array resource. It turns the index
 * of the tapped row into one of three action constants and passes that constant to the caller's
 * listener.
 */
package com.velterio.android.dearmovapic.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.velterio.android.dearmovapic.R;
import com.velterio.android.lib.dialog.Dialog;

public class ActionSelectDialog extends Dialog {
	public static final int ACTION_CHOICE = 0;
	public static final int ACTION_DELETE = 1;
	public static final int ACTION_CANCEL = 2;

	public interface OnClickListener {
		void onClick(int action);
	}

	private final OnClickListener mListener;

	public ActionSelectDialog(Context context, OnClickListener listener) {
		super(context);

		setTitle(R.string.phrase_action_message);
		setCancelable(true);

		// Action list
		final Resources res = context.getResources();
		final String[] actions = res.getStringArray(R.array.phrase_actions);
		// Field initializers run once super returns, so mClickListener is already set when it is
		// passed here.
		createListView(actions, mClickListener);

		mListener = listener;
	}

	DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Rows map by position: row 0 gives ACTION_CHOICE, 1 gives ACTION_DELETE and 2 gives
			// ACTION_CANCEL. Any further row in the array does nothing.
			switch (which) {
			case 0:
				sendResult(ACTION_CHOICE);
				break;
			case 1:
				sendResult(ACTION_DELETE);
				break;
			case 2:
				sendResult(ACTION_CANCEL);
				break;
			default:
				// do nothing
				break;
			}
		}
	};

	private void sendResult(int action) {
		// With a null listener a tap does nothing.
		if (mListener != null) {
			mListener.onClick(action);
		}
	}

}
