/*
 * Replaces the profile's avatar bitmap. The icon view is blanked first, and the old bitmap is
 * recycled off the UI thread. The new bitmap comes from pendingIcon if that is set, otherwise from
 * downloading and decoding the user's avatar URL. Afterwards a progress update shows the bitmap,
 * or blanks the view if no usable bitmap exists.
 */
package com.doodlemobile.gamecenter;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.doodlemobile.gamecenter.model.CurrentUser;
import com.doodlemobile.gamecenter.http.ImageDownloader;

class ProfileView$SetUserIconTask extends AsyncTask {

	private ProfileView profileView;

	ProfileView$SetUserIconTask(ProfileView view) {
		profileView = view;
	}

	@Override
	protected Object doInBackground(Object[] objs) {
		if (profileView.userIcon != null) {
			if (!profileView.userIcon.isRecycled()) profileView.userIcon.recycle();
			profileView.userIcon = null;
		}
		// A pending icon takes priority and is consumed here, so it is applied only once.
		if (profileView.pendingIcon == null) {
			byte[] bytes = ImageDownloader.fetchBytes(CurrentUser.getAvatarUrl());
			// A null download leaves userIcon null, and the view stays blank.
			if (bytes != null) profileView.userIcon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} else {
			profileView.userIcon = profileView.pendingIcon;
			profileView.pendingIcon = null;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Object obj) {
		publishProgress(new String[] { "1.0" });
	}

	@Override
	public void onPreExecute() {
		profileView.iconView.setImageBitmap(null);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		super.onProgressUpdate(values);
		if (profileView.userIcon != null && !profileView.userIcon.isRecycled()) {
			profileView.iconView.setImageBitmap(profileView.userIcon);
		} else {
			profileView.iconView.setImageBitmap(null);
			if (profileView.userIcon != null) {
				if (!profileView.userIcon.isRecycled()) profileView.userIcon.recycle();
				profileView.userIcon = null;
			}
		}
	}
}
