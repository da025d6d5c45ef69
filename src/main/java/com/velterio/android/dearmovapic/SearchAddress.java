/*
 * Collects the distinct e-mail addresses under one fixed domain from the device contacts, taking a
 * Context as its single argument. doInBackground queries the contacts Data table for e-mail rows
 * whose address ends with that domain. It gathers the non-empty values in a HashSet to drop
 * duplicates and returns them as an array in no fixed order. It returns null when the query gives
 * no cursor or no address, and never an empty array.
 */
package com.velterio.android.dearmovapic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.velterio.android.lib.util.CallbackFunction;

import java.util.HashSet;
import java.util.Set;

public class SearchAddress extends CallbackFunction<String[]>{

	public SearchAddress(Callback<String[]> callback) {
		super(callback);
	}
	
	@Override
	protected int getArgumentsCount() {
		return 1;
	}

	@Override
	protected Class<?> getArgumentsType(int i) {
		
		Class<?> c = null;
		// Only index 0 has a type; any other index gets null.
		switch (i) {
		case 0:
			c = Context.class;
			break;
		default:
			c = null;
		}
		
		return c;
	}
	
	@Override
	protected String[] doInBackground(Object... arguments) throws Exception {
		
		String[] result = null;
		
		Context context = (Context)arguments[0];
		
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		
		
		try {
			String[] columns = new String[] {ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DATA};
	        // 連絡先からmovapicのメールアドレスのみ抽出する。
	        String selection = ContactsContract.CommonDataKinds.Email.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'"
	                            + " AND "
	                            + ContactsContract.CommonDataKinds.Email.DATA + " like '%@movapic.com'";
	        // The selection is a literal SQL string with no bound arguments, and the leading %
	        // lets any local part match.
	        cursor = cr.query(ContactsContract.Data.CONTENT_URI, columns, selection, null, null);
	        
	        if (cursor == null) {
	            return null;
	        }
	        
	        Set<String> addresSet = new HashSet<String>();
	        
	        int INDEX_ADDR = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
	        
	        while (cursor.moveToNext()) {
	            String address = cursor.getString(INDEX_ADDR);
	            if (!TextUtils.isEmpty(address)) {
	                addresSet.add(address);
	            }
	        }
	        
	        if(addresSet.size() > 0) {
	        	result = addresSet.toArray(new String[addresSet.size()]);
	        }
		} finally {
			// Runs on every exit, including the early null return and any exception while reading.
			if (cursor != null) {
				cursor.close();
			}
		}
        
		return result;
	}

}
