/*
 * Dialog that shows a feature view with confirm and cancel buttons. Its layout and view ids are
 * looked up by name in the configured package through reflection. onCreate loads the feature view,
 * and both click listeners read it back through the package-private fields.
 */
package com.doodlemobile.gamecenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

public class PromoteDialog extends Dialog {

	Context context = null;
	FeatureView featureView = null;

	public PromoteDialog(Context context) {
		super(context, 2131230722);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// This must come before setContentView, since Android rejects requests for window features
		// once content is set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(getContext()).packageName, "layout", "dm_promote_dialog"));

		featureView = (FeatureView) findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(getContext()).packageName, "id", "featureview"));
		featureView.load();

		findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(getContext()).packageName, "id", "dm_dialog_ok")).setOnClickListener(
				new PromoteDialog$OkClickListener(this));

		findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(getContext()).packageName, "id", "dm_dialog_cancel")).setOnClickListener(
				new PromoteDialog$CancelClickListener(this));
	}

}
