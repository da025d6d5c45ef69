/*
 * Cancelable dialog for typing a phrase, with OK and Cancel buttons. setPhrase can fill the field
 * in before it is shown, and getPhrase reads the text back in the click handler.
 */
package com.velterio.android.dearmovapic.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.velterio.android.dearmovapic.R;
import com.velterio.android.lib.dialog.Dialog;

public class EnterPhraseDialog extends Dialog {
	private View mView = null;
	private EditText mEdit = null;

	public EnterPhraseDialog(Context context, OnClickListener listener) {
		super(context);

		// This overrides the base Dialog's non-cancelable default, so the back key closes the
		// dialog without any button click reaching the listener.
		setCancelable(true);

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.edit_phrase, null);
		mEdit = (EditText) mView.findViewById(R.id.edit);

		setTitle(R.string.dlg_enter_phrase_title);
		setMessage(context.getString(R.string.dlg_enter_phrase_message));
		setView(mView);
		setButtons(R.string.dlg_button_ok,
				R.string.dlg_button_cancel,
				listener);
	}

	public void setPhrase(String phrase) {
		// Does nothing if the layout has no view with the edit id.
		if (mEdit != null) {
			mEdit.setText(phrase);
		}
	}

	public String getPhrase() {
		// A missing field gives null. Otherwise this returns the current text, which is empty if
		// nothing was typed.
		if (mEdit == null) {
			return null;
		}
		final CharSequence text = mEdit.getText();
		return text == null ? null : text.toString();
	}
}
