/*
 * Base AlertDialog for the app's dialogs. It starts non-cancelable and adds overloads that take
 * resource ids for the title, message and buttons. It can also set a list as its content, and taps
 * on that list reach a DialogInterface listener as if they were button clicks. Subclasses call
 * these setters in their constructors.
 */
package com.velterio.android.lib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velterio.android.dearmovapic.R;

public class Dialog extends AlertDialog {

	public Dialog(Context context) {
		super(context);
		// A subclass that wants the back key to close it must call setCancelable(true) itself, as
		// ActionSelectDialog and EnterPhraseDialog do.
		setCancelable(false);
	}

	@Override
	public void setTitle(int resId) {
		// Resolves the id through the context and forwards the text to the CharSequence overload.
		setTitle(getContext().getString(resId));
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}

	/**
	 * One listener serves all three buttons and tells them apart by which: BUTTON_POSITIVE,
	 * BUTTON_NEGATIVE or BUTTON_NEUTRAL.
	 */
	public void setButtons(String positive,
			String negative,
			String neutral,
			android.content.DialogInterface.OnClickListener listener) {
		setPositiveButton(positive, listener);
		setNegativeButton(negative, listener);
		setNeutralButton(neutral, listener);
	}

	public void setButtons(int positive,
			int negative,
			int neutral,
			android.content.DialogInterface.OnClickListener listener) {
		setPositiveButton(positive, listener);
		setNegativeButton(negative, listener);
		setNeutralButton(neutral, listener);
	}

	/**
	 * This two-button form never sets the neutral slot, so no neutral button appears unless one is
	 * set elsewhere.
	 */
	public void setButtons(int positive,
			int negative,
			android.content.DialogInterface.OnClickListener listener) {
		setPositiveButton(positive, listener);
		setNegativeButton(negative, listener);
	}

	public void setPositiveButton(String text,
			android.content.DialogInterface.OnClickListener listener) {
		// setButton replaces any earlier button in the same slot, so when a slot is set twice the
		// last text and listener win.
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	public void setPositiveButton(int textId,
			android.content.DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(textId), listener);
	}

	public void setNegativeButton(String text,
			android.content.DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
	}

	public void setNegativeButton(int textId,
			android.content.DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(textId), listener);
	}

	public void setNeutralButton(String text,
			android.content.DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
	}

	public void setNeutralButton(int textId,
			android.content.DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getString(textId), listener);
	}

	/**
	 * For a null or empty list this returns null and sets no view, so the dialog shows only its
	 * title, message and buttons.
	 */
	protected ListView createListView(String[] list, final OnClickListener listener) {
		if (list == null || list.length == 0) {
			return null;
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getContext(), R.layout.dialog_list_item);
		// Items are added in array order, so a row's position equals its array index, which
		// ActionSelectDialog relies on to map rows to actions.
		for (final String item : list) {
			adapter.add(item);
		}

		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.dialog_list, null);
		final ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				if (listener != null) {
					// The row position is passed as which, for example the third row gives 2. This
					// handler does not close the dialog, so the listener must dismiss it if
					// needed.
					listener.onClick(Dialog.this, position);
				}
			}
		});
		listView.setAdapter(adapter);

		// This replaces any view set earlier, and a later setView from a subclass would replace
		// the list in turn.
		setView(view);
		return listView;
	}
}
