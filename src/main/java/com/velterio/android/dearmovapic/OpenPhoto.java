/*
 * Loads an image from a content Uri as a downscaled Bitmap through the CallbackFunction base,
 * which is given one Uri argument. doInBackground reads the stream twice, first for the bounds
 * only and then for a full decode with a power-of-two sample size. It keeps the Uri so that getUri
 * can report which image the result came from.
 */
package com.velterio.android.dearmovapic;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.velterio.android.lib.util.CallbackFunction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class OpenPhoto extends CallbackFunction<Bitmap> {
	private ContentResolver mResolver = null;
	private Uri mUri = null;

	public OpenPhoto(final ContentResolver resolver, final Callback<Bitmap> callback) {
		super(callback);
		mResolver = resolver;
	}

	@Override
	protected int getArgumentsCount() {
		return 1;
	}

	@Override
	protected Class<?> getArgumentsType(int i) {
		return Uri.class;
	}

	@Override
	protected Bitmap doInBackground(Object... arguments) throws FileNotFoundException, IOException {
			mUri = (Uri) arguments[0];
			InputStream is = mResolver.openInputStream(mUri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this only fills outWidth and outHeight, but it uses up
			// the stream, so the stream is reopened below.
			BitmapFactory.decodeStream(is, null, options);
			int ratio = 1;
			// Each halving above 160 doubles the ratio, e.g. a 640 short side gives 640, 320,
			// then 160 stops, so ratio 4.
			for (int length = Math.min(options.outWidth, options.outHeight); length > 160; length = length >> 1) {
				ratio = ratio << 1;
			}
			is.close();
			is = mResolver.openInputStream(mUri);
			options = new BitmapFactory.Options();
			// For example, ratio 4 decodes a 640-pixel short side at about 160 pixels.
			options.inSampleSize = ratio;
			Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
			is.close();

			return bmp;
	}

	public Uri getUri() {
		// Null until doInBackground has stored its argument.
		return mUri;
	}

}
