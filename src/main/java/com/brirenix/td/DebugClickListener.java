/*
 * Click handler that logs the clicked button's id under the "Basket" tag, then asks the
 * UpgradeManager to purchase the upgrade with that same id.
 */
package com.brirenix.td;

import android.util.Log;

import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.ui.OnButtonClickListener;

final class DebugClickListener implements OnButtonClickListener {
	private UpgradeManager owner;

	DebugClickListener(UpgradeManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(Button view) {

		Log.d("Basket", "here!id="+view.getId());
		owner.purchaseUpgrade(view.getId());
	}
}
