package com.doodlemobile.gamecenter;

import android.view.View;

class PromoteDialog$2 implements View.OnClickListener {

	private PromoteDialog dialog;

	PromoteDialog$2(PromoteDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
