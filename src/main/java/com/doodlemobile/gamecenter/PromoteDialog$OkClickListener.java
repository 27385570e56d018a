/*
 * Click handler for the promotion dialog's confirm button. It takes the feature view's launch
 * intent, logs a click event naming both packages, starts the intent, and then dismisses the
 * dialog.
 */
package com.doodlemobile.gamecenter;

import android.content.Intent;
import android.view.View;

class PromoteDialog$OkClickListener implements View.OnClickListener {

	private PromoteDialog dialog;

	PromoteDialog$OkClickListener(PromoteDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Intent i = dialog.featureView.getLaunchIntent();
		DoodleMobileAnaylise.logEvent("DIALOG", "Clicks", dialog.context.getPackageName() + " " + dialog.featureView.getTargetPackage());
		dialog.context.startActivity(i);
		dialog.dismiss();
	}

}
