/*
 * Holds the preference key name for a registered e-mail address.
 */
package com.velterio.android.dearmovapic;

public class PreferenceHelper {
	public static final String KEY_REGISTERED_EMAIL = "registered_email";
}
