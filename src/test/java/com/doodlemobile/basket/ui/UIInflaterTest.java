/*
 * Inflates, with UIInflater, an XML layout of a panel holding a button and a text view. It checks
 * that ids, parents and layout attributes reach the views, then taps the button to check that its
 * listener fires only while the button is enabled.
 */
package com.doodlemobile.basket.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Xml;
import android.view.MotionEvent;

import com.brirenix.td.Main;
import com.brirenix.td.R;
import com.doodlemobile.basket.resource.TestResourceLoader;
import com.doodlemobile.basket.util.TouchEvent;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class UIInflaterTest {
	/**
	 * layout_rx becomes offsetX and layout_parentanchory becomes parentAnchorY; the Button's
	 * action and disabledaction name the frames it shows when enabled and when disabled.
	 */
	private static final String LAYOUT = "<UILayout style='static' width='800' height='480'>"
			+ "<Panel id='1' layout_width='200' layout_height='100' layout_rx='100'>"
			+ "<Button id='2' layout_width='100' layout_height='50' animation='" + R.drawable.a_footman
			+ "' action='" + R.id.walk + "' disabledaction='" + R.id.dead + "'/>"
			+ "<TextView id='3' font='" + R.drawable.ffont0 + "' maxlen='8' text='$120' layout_parentanchory='0.5'/>"
			+ "</Panel></UILayout>";

	private int clicks;

	private View2 inflate() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(LAYOUT));
		// UIInflater takes an activity; Main is built here but not created.
		return new UIInflater(new TestResourceLoader(), Robolectric.buildActivity(Main.class).get()).inflate(parser);
	}

	/**
	 * Sends a down and then an up at one point through the root, a full press.
	 */
	private void tap(View2 root, float x, float y) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			TouchEvent event = new TouchEvent();
			event.set(MotionEvent.obtain(0, 0, action, x, y, 0));
			root.handleTouch(event);
		}
	}

	@Test
	public void layoutInflatesIntoViewsFoundByIdWithTheirLayoutParams() throws Exception {
		View2 root = inflate();
		assertTrue(root instanceof UILayout);
		Panel panel = (Panel) root.findViewById(1);
		assertEquals(200, panel.getLayoutParams().width, 0);
		assertEquals(100, panel.getLayoutParams().offsetX, 0);
		assertEquals(panel, root.findViewById(2).getParent());
		assertEquals(0.5f, root.findViewById(3).getLayoutParams().parentAnchorY, 0);
		root.update(0);
		// Positions come from update, so getLeft is read only after update(0).
		assertEquals(0, panel.getLeft(), 0);
	}

	@Test
	public void pressReachesTheListenerUnlessTheButtonIsDisabled() throws Exception {
		View2 root = inflate();
		Button button = (Button) root.findViewById(2);
		button.clickListener = new OnButtonClickListener() {
			public void onClick(Button b) {
				clicks++;
			}
		};
		root.update(0);
		// (500, 240) is the point the first tap expects to land on the button.
		tap(root, 500, 240);
		assertEquals(1, clicks);
		button.setEnabled(false);
		// A disabled button shows its disabledaction frame, and its listener is not called.
		assertEquals(R.id.dead, button.getFrame());
		tap(root, 500, 240);
		assertEquals(1, clicks);
	}
}
