/*
 * Builds an ACTION_SEND intent that starts in a new task, with setters that add an extra only when
 * given a usable value and removers that take it out again.
 */
package com.velterio.android.lib.intent;

import android.content.Intent;
import android.net.Uri;

public class SendActionIntent extends Intent {

	public SendActionIntent() {
		super();
		setAction(Intent.ACTION_SEND);
		setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public void setAddress(String address) {
		if (address != null) {
			putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		}
	}

	public void setSubject(String subject) {
		// A null or empty subject leaves any earlier subject in place, so call removeSubject to
		// clear it.
		if (subject != null && subject.length() > 0) {
			putExtra(Intent.EXTRA_SUBJECT, subject);
		}
	}

	public void removeSubject() {
		removeExtra(Intent.EXTRA_SUBJECT);
	}

	public void setText(String text) {
		if (text != null && text.length() > 0) {
			putExtra(Intent.EXTRA_TEXT, text);
		}
	}

	public void removeText() {
		removeExtra(Intent.EXTRA_TEXT);
	}

	public void setAttachment(Uri attatchment, String mimeType) {
		// The stream and its MIME type are set together or not at all, and removeAttachment clears
		// both.
		if (attatchment != null && mimeType != null) {
			putExtra(Intent.EXTRA_STREAM, attatchment);
			setType(mimeType);
		}
	}

	public void removeAttachment() {
		removeExtra(Intent.EXTRA_STREAM);
		setType(null);
	}
}
