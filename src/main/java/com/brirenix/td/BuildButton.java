/*
 * Shows a build-menu button with a price label and turns touches into calls to the current game's
 * onBuildTouch. Sell and upgrade buttons follow the selected tower: they are shown only while a
 * tower is selected, are clickable only while their hint actor is visible, and move over that hint
 * each update. Their touches go through the base Button. The other buttons start a drag once the
 * finger moves far enough, then forward each later move, up or cancel to the game.
 */
package com.brirenix.td;

import android.util.AttributeSet;
import android.view.MotionEvent;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.game2d.Actor;
import com.doodlemobile.basket.graphics.BitmapFont;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.TextView;
import com.doodlemobile.basket.ui.UILayout;
import com.doodlemobile.basket.ui.View2;
import com.doodlemobile.basket.util.NumberFormatter;
import com.doodlemobile.basket.util.TouchEvent;

public class BuildButton extends Button {
	/**
	 * Shared by every BuildButton. It is set when any of them starts a drag and cleared on up or
	 * cancel.
	 */
	static boolean globalDragging = false;
	private Main activity;
	NumberFormatter priceFormat = new NumberFormatter("$", 5, false);
	private TextView priceView;
	private boolean dragging = false;
	private float downX;
	private float downY;
	private boolean pressed = false;
	int typeId;
	private ResourceLoader context;
	public BuildButton(Main activity, ResourceLoader context, AttributeSet atts) {
		super(context, atts);
		this.activity=activity;
		this.context=context;
		// Read from the unitclassid attribute, and -1 when the attribute is absent.
		typeId=atts.getAttributeResourceValue(null, "unitclassid", -1);
		priceView = new BuildButtonView(this,context, BitmapFont.getFont(context, R.drawable.ffont0));
		LayoutParams lp = new LayoutParams();
		lp.offsetX=23;
		lp.offsetY=25;
		priceView.setLayoutParams(lp);
	}
	public void setPrice(int price){
		
		priceView.setText(priceFormat.formatInt(price));
	}

	@Override
	public void update(long timeElapsed) {
		super.update(timeElapsed);
		
		GameScreen game = activity.currentGame;
		
		Actor hint = null;
		switch(this.viewId) {
		case R.id.sell_button:
			hint = game.leftHint;
			break;
		case R.id.upgrade_button:
			hint = game.rightHint;
			break;
		}
		if(hint!=null) {
			this.setVisible(game.selectedTower!=null);
			setClickable(hint.isVisible());
			if(this.isVisible()) {
				// place the button over the hint's screen position
				UILayout self = (UILayout)this.getParent();
				// Hint screen coordinates run from -1 to 1 and are mapped to 0..1 of the parent's
				// scaled size. For example, screenX 0 on a layout 480 wide gives offsetX 240.
				float x = (hint.getScreenX()/2f+.5f)*self.getScaledWidth();
				float y = (hint.getScreenY()/2f+.5f)*self.getScaledHeight();
				LayoutParams lp = this.getLayoutParams();
				lp.offsetX=x;
				lp.offsetY=y;
				this.invalidate();
			}
		}
		
	}
	@Override
	public void draw(RenderQueue renderqueue) {
		super.draw(renderqueue);
		// A price of zero or less hides the label. getPrice reads the same formatter value.
		if(priceFormat.getIntValue()>0&&isVisible())
		priceView.draw(renderqueue);
	}
	@Override
	protected void onLayout(boolean changed, float l, float t, float r, float b) {
		super.onLayout(changed,l, t, r, b);
		if (changed||dirty) {
			float rw;
			float rh;
			rw = r - l;
			rh = b - t;
			float centerY = (t + b) / 2f;
			float centerX = (l + r) / 2f;
			{
				View2 v = priceView;
				LayoutParams lp = v.getLayoutParams();
				float x = rw * lp.parentAnchorX + lp.offsetX;
				float y = rh * lp.parentAnchorY + lp.offsetY;
				float w = v.getWidth();
				float h = v.getHeight();
				// With parentAnchorX and anchorX both 0 this gives x = centerX + offsetX - w/2, so
				// the label is centred offsetX to the right of the button's centre.
				x+=(-.5f-lp.anchorX)*w+centerX;
				y+=(-.5f-lp.anchorY)*h+centerY;
				v.setBounds(x, y, x+w, y+h);
			}
		}
	}
	public int getPrice() {
		return priceFormat .getIntValue();
	}
	@Override
	public void layout(){
		super.layout();
		priceView.layout();
	}
	@Override
	public boolean onTouch(TouchEvent e) {
		// A gesture that began while the button was not clickable keeps pressed set until up or
		// cancel. The rest of that gesture is swallowed, even if the button becomes clickable
		// partway through.
		if(clickable&&!pressed) {
			boolean b = true;
			if(this.viewId==R.id.upgrade_button||this.viewId==R.id.sell_button)
				b = super.onTouch(e);
			else{
				float x = e.getX();
				float y = e.getY();
				GameScreen game = activity.currentGame;
				switch(e.getAction()){
				case MotionEvent.ACTION_DOWN:
					dragging=false;
					setFrame(pressedFrame>=0?pressedFrame:normalFrame);
					downX = x;
					downY = y;
					break;
				case MotionEvent.ACTION_UP:
					if(dragging) {
						game.onBuildTouch(e,this);
					}
					dragging = false;
					globalDragging = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if(!dragging) {
						// moving far enough from the touch-down point starts a drag
						float d = Math.abs(x-downX)+Math.abs(y-downY);
						// The distance is measured as a Manhattan distance. Moving from (100,100)
						// to (112,110) gives 12+10 = 22, which passes the threshold of 20.
						if(d>20) {
							dragging = true;
							globalDragging = true;
							// The event is relabelled as a down so the game sees the start of the
							// drag before the moves that follow.
							e.setAction(MotionEvent.ACTION_DOWN);
							game.onBuildTouch(e,this);
							if(Main.vibrationEnabled)
								Main.vibrator.vibrate(60);
						}else if(getFrame()!=pressedFrame) {
							setFrame(pressedFrame>=0?pressedFrame:normalFrame);
						}
					}else{
						game.onBuildTouch(e,this);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if(dragging) {
						game.onBuildTouch(e,this);
					}
					dragging = false;
					globalDragging = false;
					break;
				default:
					if(dragging)
						game.onBuildTouch(e,this);
				}
				refreshState();
			}
			return b;
		}else{
			switch(e.getAction()){
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				break;
			}
			return true;
		}
	}
	@Override
	public void onClick(){
		// A plain click forwards a null event, while the drag path passes the real touch.
		activity.currentGame.onBuildTouch(null,this);
	}
}
