/*
 * Click handler that only closes the promotion dialog it was built with.
 */
package com.doodlemobile.gamecenter;

import android.view.View;

class PromoteDialog$CancelClickListener implements View.OnClickListener {

	private PromoteDialog dialog;

	PromoteDialog$CancelClickListener(PromoteDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
