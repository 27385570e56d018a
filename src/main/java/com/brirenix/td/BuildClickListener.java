/*
 * Click handler that passes the clicked button's id to UpgradeManager.unlockItem, so the button id
 * serves as the item id.
 */
package com.brirenix.td;

import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.ui.OnButtonClickListener;

final class BuildClickListener implements OnButtonClickListener {
	private UpgradeManager owner;

	BuildClickListener(UpgradeManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(Button view) {

		owner.unlockItem(view.getId());
	}
}
