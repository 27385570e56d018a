/*
 * Tracks achievement items loaded from an XML resource, unlocks them from game events, and shows
 * each unlock in a fading popup. The constructor reads the item list and then restores counters
 * and unlock flags from shared preferences. buildPanel creates one row of views per item and
 * stores them in that item; unlock, refreshLabels and buildText then update those stored views, so
 * buildPanel has to run before any event handler. Each unlock queues its item index, and
 * updatePopup drains the queue one item at a time. saveProgress writes the counters and flags
 * back.
 */
package com.brirenix.td;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.Panel;
import com.doodlemobile.basket.ui.TextView;
import com.doodlemobile.basket.ui.UIViewGroup;
import com.doodlemobile.basket.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AchievementManager {
	
	/**
	 * loadItems must run first, because loadProgress walks the items array to restore each unlock
	 * flag.
	 */
	public AchievementManager(com.doodlemobile.basket.resource.ResourceLoader resMgr, Context context)
	{
		loadItems(resMgr.openXml(R.xml.achievements));
		loadProgress(context);
	}
	
	/**
	 * Rebuilds the scrollable achievement list, one 60-unit row per item in XML order, and stores
	 * each row's icon and labels in its item for later updates.
	 */
	public void buildPanel(com.doodlemobile.basket.ui.View2 contentNode, com.doodlemobile.basket.resource.ResourceLoader resMgr)
	{
		ListPanel list = (ListPanel)contentNode.findViewById(R.id.list_AchievementList);
		
		// The fonts and icon animation are loaded on the first call only and reused on later
		// rebuilds.
		if(achieveTitleFont == null)
			achieveTitleFont = com.doodlemobile.basket.graphics.BitmapFont.getFont(resMgr, R.drawable.ffont_h1);
		if(achieveMarkAnim == null)
			achieveMarkAnim = Animation.load(resMgr, R.drawable.a_titles);
		if(achieveDescFont == null)
			achieveDescFont = com.doodlemobile.basket.graphics.BitmapFont.getFont(resMgr, R.drawable.ffont0);
		
		
		// Clearing first lets the panel be rebuilt without duplicate rows.
		list.removeAllChildren();

		float width = list.getLayoutParams().width;
		
		// alternates the row background shade
		boolean b = false;
		
		for(int i = 0; i < items.length; ++i)
		{
			// b starts false, so row 0 gets shade 0.1, row 1 gets 0, and so on.
			float cv = b ? 0 : 0.1f;
			
			MaskPanel pitem = new MaskPanel(resMgr, cv, cv, cv);
			
			b = !b;
			
			com.doodlemobile.basket.ui.LayoutParams as = new com.doodlemobile.basket.ui.LayoutParams();
			as.width = width;
			as.height = 60;
			pitem.setLayoutParams(as);
			
			list.addChild(pitem);
			
			ViewHolder item = items[i];
			
			AnimationView icon = new AnimationView(resMgr, achieveMarkAnim);
			icon.setFrame(item.unlocked ? R.id.achi : R.id.achi_gray);
			
			com.doodlemobile.basket.ui.LayoutParams sicon = new com.doodlemobile.basket.ui.LayoutParams();
			
			sicon.parentAnchorX = 0.5f;
			sicon.offsetX = -35;
			icon.setLayoutParams(sicon);
			
			pitem.addChild(icon);
			
			item.icon = icon;
			
			// The text capacity is the title length; the value label below reserves 30 extra
			// characters for the "(n/m)" progress suffix.
			TextView nameLabel = new TextView(resMgr, achieveTitleFont, item.title.length());
			nameLabel.setText(item.title);
			achieveTitleFont.measureWidth(item.title);
			
			com.doodlemobile.basket.ui.LayoutParams sname = new com.doodlemobile.basket.ui.LayoutParams();
			
			sname.anchorX = -0.5f;
			sname.parentAnchorX = -0.5f;
			sname.anchorY = -0.5f;
			sname.parentAnchorY = -0.5f;
			sname.offsetX = 5;
			sname.offsetY = 5;
			
			if(item.unlocked)
				nameLabel.setTint(1, 1, 0, 1);
			else
				nameLabel.setTint(0.6f, 0.6f, 0.6f, 0.6f);
			
			nameLabel.setLayoutParams(sname);
			
			pitem.addChild(nameLabel);
			
			item.nameLabel = nameLabel;
			
			TextView valueLabel = new TextView(resMgr, achieveDescFont, 30 + item.subtitle.length());
			valueLabel.setText(buildText(item));
			
			com.doodlemobile.basket.ui.LayoutParams sval = new com.doodlemobile.basket.ui.LayoutParams();
			
			sval.anchorX = -0.5f;
			sval.parentAnchorX = -0.5f;
			sval.anchorY = -0.5f;
			sval.parentAnchorY = -0.5f;
			sval.offsetX = 15;
			sval.offsetY = 24;
			
			valueLabel.setLayoutParams(sval);
			
			valueLabel.setColor(0.6f, 0.6f, 0.6f);
			
			pitem.addChild(valueLabel);
			
			item.valueLabel = valueLabel;
		}
		
		// For example, 10 rows need 600 units; in a 400-unit-high list the scroll limit is 200,
		// and a taller list clamps it to 0.
		list.maxScrollOffset = Math.max(items.length * 60.0f - list.getLayoutParams().height, 0.0f);
		list.invalidate();
		
	}
	
	/**
	 * Unlocked items show only the subtitle. Locked kill (9), total-event (4) and win (3) items
	 * append progress; e.g. a kill item with arg1 50 and a counter of 12 gives "subtitle(12/50)".
	 * A kill item with arg1 1 has no suffix.
	 */
	private String buildText(ViewHolder item)
	{
		String text;
		
		if(item.unlocked)
			text = item.subtitle;
		else
		{
			switch(item.type)
			{
			case 9:// kill
				if(item.arg1 == 1)
					text = item.subtitle;
				else
				{
					// arg0 of a kill item is an enemy type id, mapped to its slot in the per-type
					// counters.
					int ix = Util.indexOf(enemyTypeIds, item.arg0);
					text = item.subtitle + "(" + counters[ix] +"/" + item.arg1 + ")";
				}
				break;
			case 4:
				text = item.subtitle + "(" + totalEvents +"/" + item.arg0 + ")";
				break;
			case 3:
				text = item.subtitle + "(" + winCount +"/" + item.arg0 + ")";
				break;
			default:
				text = item.subtitle;
				break;
			}
		}
		
		return text;
	}
	
	/**
	 * Only type-8 items react here: they unlock when the game is in mode 2 and the reported code
	 * reaches arg0.
	 */
	public void onCountEvent(GameScreen game, int code)
	{
		for(int i = 0; i < items.length; ++i)
		{
			ViewHolder item = items[i];
			
			if(item.unlocked)
				continue;
			
			switch(item.type)
			{
			case 8:
				if(game.mode == 2 && code >= item.arg0)
				{
					unlock(i);
				}
				break;
			}
		}
	}
	
	/**
	 * Called with a finished or changed game; the fixed-id checks and the board scan apply only to
	 * a win, while the typed loop below runs every time.
	 */
	public void onGameState(GameScreen game)
	{
		if(game.won)
		{
			// The win count is raised before the loop, so a total-win item with arg0 5 unlocks on
			// the call that makes it 5.
			winCount = winCount + 1;
			
			if(!(game.upgraded))
			{
				unlockById(5000);
			}
			
			if(game.lives == 1)
			{
				unlockById(5003);
			}
			
			if(!game.sold)
			{
				unlockById(5004);
			}
			
			if(game.canBuildTypeA)
			{
				unlockById(5005);
			}
			
			if(game.canBuildTypeB)
			{
				unlockById(5006);
			}
			
			if(game.perfect && game.towersBuilt <= 10)
			{
				unlockById(5008);
			}
			
			MapBoard board = game.board;
			
			// Stays true unless some tower on the board has an upgradeId other than -1, so a board
			// with no towers also counts as no upgrades.
			boolean noUpgrade = true;
			
			int bunkerCount = 0;
			
			for(int i = 0; i < board.getChildCount(); ++i)
			{
				com.doodlemobile.basket.game2d.Actor entity = board.getChild(i);
				
				if(entity instanceof ShotBall)
				{
					BuildingTower b = (BuildingTower)((ShotBall)entity).getUnitType();
					
					if(b.upgradeId != -1)
						noUpgrade = false;
					
					switch(b.getTypeId())
					{
					case R.id.bunker_1:
					case R.id.bunker_2:
					case R.id.bunker_3:
						++bunkerCount;
						break;
					}
				}
			}
			
			if(noUpgrade)
				unlockById(5001);
			
			if(bunkerCount >= 20)
				unlockById(5007);
		}
		
		// Type 2 unlocks for the map even without a win; types 5, 6, 7 and 12 also need game.won,
		// and 5 and 7 need a specific mode.
		for(int i = 0; i < items.length; ++i)
		{
			ViewHolder item = items[i];
			
			if(item.unlocked)
				continue;
			
			switch(item.type)
			{
			case 1:// mode
				if(game.mode == item.arg0)
				{
					unlock(i);
				}
				break;
			case 2:// specific_map
				if(game.mapIndex == item.arg0)
				{
					unlock(i);
				}
				break;
			case 12:
				// Mode must be below 2 and the reached level at least arg1 on map arg0.
				if(game.won && game.mapIndex == item.arg0 && game.mode < 2
						&& game.levelState.level >= item.arg1)
				{
					unlock(i);
				}
				break;
			case 3:// total_win
				if(winCount >= item.arg0)
				{
					unlock(i);
				}
				break;
			case 5:
				if(game.won && game.mode == 0
						&& (game.levelState.level >= item.arg0))
				{
					unlock(i);
				}
				break;
			case 6:// perfect
				if(game.won && game.perfect
						&& game.levelState.level >= item.arg0)
				{
					unlock(i);
				}
				break;
			case 7:
				if(game.won && game.mode == 1
						&& game.levelState.scoreMultiplier >= item.arg1
						&& game.levelState.level >= item.arg0)
				{
					unlock(i);
				}
				break;
			}
		}
	}
	
	/**
	 * Type-11 items unlock when the tower type of the given ball matches arg0.
	 */
	public void onPlayerAction(ShotBall ball)
	{
		BuildingTower tower = (BuildingTower)ball.getUnitType();
		
		for(int i = 0; i < items.length; ++i)
		{
			ViewHolder item =items[i];
			
			if(item.unlocked)
				continue;
			
			switch(item.type)
			{
			case 11:
				if(tower.getTypeId() == item.arg0)
				{
					unlock(i);
				}
				break;
			}
		}
	}
	
	/**
	 * Called per scoring event: bumps the total event count and the kill counter for the enemy's
	 * type, then checks score, total-event and kill items.
	 */
	void onScoreEvent(GameScreen game, Tower tower)
	{
		int currentScore = game.money;
		++totalEvents;
		
		Enemy enemy = (Enemy)tower.getUnitType();
		
		// Enemy types not in enemyTypeIds have no counter, so killCount stays 0 for them.
		int index = Util.indexOf(enemyTypeIds, enemy.getTypeId());
		long killCount;
		if(index >= 0)
			killCount = counters[index] = counters[index] + 1;
		else
			killCount = 0;
		
		for(int i = 0; i < items.length; ++i)
		{
			ViewHolder item = items[i];
			
			if(item.unlocked)
				continue;
			
			switch(item.type)
			{
			case 10:// score
				if(currentScore >= item.arg0)
				{
					unlock(i);
				}
				break;
			case 4:// total_event
				if(totalEvents >= item.arg0)
				{
					unlock(i);
				}
				break;
			case 9:// kill
				if(item.arg0 == enemy.getTypeId() && killCount >= item.arg1)
				{
					unlock(i);
				}
				break;
			}
		}
	}
	
	public int countUnlocked()
	{
		int count = 0;
		for(int i = 0; i < items.length; ++i)
		{
			if(items[i].unlocked)
				++count;
		}
		return count;
	}
	
	/**
	 * Unlocks one item at most once; the early return also means each index enters the popup queue
	 * at most once, so the queue never outgrows unlockOrder.
	 */
	private void unlock(int index)
	{
		ViewHolder item = items[index];
		
		if(item.unlocked)
			return;
		
		
		// Points are counted before this item is marked: with 3 already unlocked, this unlock
		// awards (3 + 2) * 100 = 500.
		int n = countUnlocked();
		
		UpgradeManager.INSTANCE.addPoints((long)((n + 2) * 100));
		
		item.unlocked = true;
		// Uses the views stored by buildPanel.
		item.icon.setFrame(R.id.achi);
		item.nameLabel.setTint(1, 1, 0, 1);
		item.valueLabel.setText(buildText(item));
		
		// queue the item for the unlock popup
		unlockOrder[queueSize++] = index;
	}
	
	private float slideProgress = 0.0f;
	
	// popup states: 0 idle, 1 fading in, 2 showing, 3 fading out
	public void updatePopup(GameScreen game, long tick)
	{
		// The popup runs as a state machine; in state 0 it takes the oldest queued unlock, shows
		// its title and subtitle, and starts fading in from alpha 0.
		if(popupState == 0)
		{
			if(queueSize > 0)
			{
				ViewHolder item = items[unlockOrder[0]];
				
				// Shifting the rest left keeps unlocks shown in first-in, first-out order.
				--queueSize;
				for(int i = 0; i < queueSize; ++i)
					unlockOrder[i] = unlockOrder[i + 1];
				
				panel.setVisible(true);
				
				((TextView)panel.getChild(1)).setText(item.title);
				((TextView)panel.getChild(2)).setText(item.subtitle);
				
				slideProgress = 0;
				
				applyFade(panel);
				
				popupState = 1;
			}
		}
		else
		{
			switch(popupState)
			{
			case 1:
				// With tick in the same units as popupTimer, the fade-in lasts 1000 ticks, or 500
				// when the game is over.
				slideProgress += tick * 0.001f;
				
				if(game.gameOver)
				{
					slideProgress += tick * 0.001f;
				}
				
				if(slideProgress > 1)
				{
					slideProgress = 1;
					popupState = 2;
					// The hold time is 1000 after game over, 2000 when more unlocks are waiting,
					// and 5000 otherwise.
					if(game.gameOver)
					{
						popupTimer = 1000;
					}
					else if(queueSize > 0)
					{
						popupTimer = 2000;
					}
					else
						popupTimer = 5000;
				}
				
				applyFade(panel);
				break;
			case 2:
				popupTimer -= tick;
				
				if(popupTimer < 0)
					popupState = 3;
				break;
			case 3:
				// The fade-out lasts 2000 ticks normally, 1000 after game over, and 500 after game
				// over with more unlocks waiting.
				slideProgress -= tick * 0.0005f;
				
				if(game.gameOver)
				{
					slideProgress -= tick * 0.0005f;
					
					if(queueSize > 0)
						slideProgress -= tick * 0.001f;
				}
				
				if(slideProgress < 0)
				{
					slideProgress = 0;
					popupState = 0;
					panel.setVisible(false);
				}
				else
					applyFade(panel);
				break;
			}
		}
	}
	
	/**
	 * Sets alpha to slideProgress on the node and, recursively, on every Colorable descendant.
	 */
	private void applyFade(com.doodlemobile.basket.ui.View2 node)
	{
		if(node instanceof com.doodlemobile.basket.ui.action.Colorable)
		{
			((com.doodlemobile.basket.ui.action.Colorable)node).setAlpha(slideProgress);
		}
		if(node instanceof UIViewGroup)
		{
			UIViewGroup g = (UIViewGroup)node;
			for(int i = 0; i < g.getChildCount(); ++i)
				applyFade(g.getChild(i));
		}
	}
	
	/**
	 * Reads every "item" start tag in document order, ignoring other tags, and sizes both the item
	 * array and the unlock queue to the item count.
	 */
	private void loadItems(XmlPullParser xml)
	{
		AttributeSet attr = Xml.asAttributeSet(xml);
		
        List<ViewHolder> items = new ArrayList<ViewHolder>();
        
        try
        {
            while(true)
            {
            	int evt = xml.next();
    			if(evt == XmlPullParser.START_TAG || evt == XmlPullParser.END_DOCUMENT)
    			{
    				if(evt == XmlPullParser.END_DOCUMENT)
                    	break;
                    
                    String tag = xml.getName();
                    
                    if(tag.equals("item"))
                    {
                    	ViewHolder item = new ViewHolder();
                    	
                    	item.title = attr.getAttributeValue(null, "name");
                    	
                    	item.subtitle = attr.getAttributeValue(null, "desc");
                    	
                    	item.type = attr.getAttributeIntValue(null, "type", 0);
                    	
                    	item.arg0 = attr.getAttributeIntValue(null, "arg0", 0);
                    	
                    	item.arg1 = attr.getAttributeIntValue(null, "arg1", 0);
                    	
                    	// When an "idarg" resource reference is present it replaces arg0;
                    	// otherwise arg0 keeps its integer value.
                    	item.arg0 = attr.getAttributeResourceValue(null, "idarg", item.arg0);
                    	
                    	item.id = attr.getAttributeIntValue(null, "id", 0);
                    	
                    	items.add(item);
                    }
    			}
            }
        }
        catch(XmlPullParserException ex)
        {
        	 // Parser and read errors are rethrown as InflateException with the original exception
        	 // as the cause.
        	 InflateException e=new InflateException(ex.getMessage());
             e.initCause(ex);
             throw e;
        }
        catch(IOException ex)
        {
        	 InflateException e=new InflateException(xml.getPositionDescription()+": "+ex.getMessage());
             e.initCause(ex);
             throw e;
        }
        
        this.items = new ViewHolder[items.size()];
        unlockOrder = new int[items.size()];
        
        this.items = items.toArray(this.items);
	}
	
	/**
	 * Counters are stored by position in enemyTypeIds, while unlock flags are keyed by item id, so
	 * reordering the XML keeps flags but reordering enemyTypeIds shifts the restored kill counts.
	 */
	private void loadProgress(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("ACHIEVEMENTS", 0);
		
		winCount = prefs.getInt("C0", 0);
		totalEvents = prefs.getLong("L1", 0);
		
		for(int i = 0; i < counters.length; ++i)
		{
			counters[i] = prefs.getLong("K" + i, 0);
		}
		
		for(ViewHolder item : items)
		{
			item.unlocked = prefs.getBoolean("S_" + item.id, false);
		}	
	}
	
	/**
	 * Writes counters and flags with a synchronous commit. Only unlocked flags are written, so a
	 * stored unlock is never cleared here.
	 */
	void saveProgress(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("ACHIEVEMENTS", 0);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt("C0", winCount);
		editor.putLong("L1", totalEvents);
		
		for(int i = 0; i < counters.length; ++i)
		{
			editor.putLong("K" + i, counters[i]);
		}
		
		for(ViewHolder item : items)
		{
			if(item.unlocked)
				editor.putBoolean("S_" + item.id, item.unlocked);
		}
		
		editor.commit();		
	}
	
	/**
	 * Unlocks every item with this id; an unknown id does nothing.
	 */
	public void unlockById(int id)
	{
		for(int i = 0; i < items.length; ++i)
			if(items[i].id == id)
			{
				unlock(i);
			}
	}
	
	/**
	 * Returns the first item with this id, or null when none matches.
	 */
	public ViewHolder findItem(int id)
	{
		for(int i = 0; i < items.length; ++i)
			if(items[i].id == id)
				return items[i];
		return null;
	}
	
	public int getItemCount()
	{
		return items.length;
	}
	
	/**
	 * Only locked progress items (types 3, 4 and 9) have changing text, so only their value labels
	 * are rebuilt.
	 */
	void refreshLabels()
	{
		for(int i = 0; i < items.length; ++i)
		{
			ViewHolder item = items[i];
			
			if(item.unlocked)
				continue;
			
			switch(item.type)
			{
			case 4:
			case 3:
			case 9:
				item.valueLabel.setText(buildText(item));
				break;
			}
		}		
	}
	
	public static AchievementManager instance;
	/**
	 * updatePopup writes the title into child 1 and the subtitle into child 2, so this panel must
	 * be assigned before the first popup.
	 */
	Panel panel;
	
	private int popupState = 0;
	private int popupTimer = 0;
	
	
	private com.doodlemobile.basket.graphics.BitmapFont achieveTitleFont;
	private com.doodlemobile.basket.graphics.BitmapFont achieveDescFont;
	private Animation achieveMarkAnim;
	
	private int winCount = 0;
	private long totalEvents = 0;
	/**
	 * One counter per entry of enemyTypeIds, at the same index; the static array is set up before
	 * this field, so its length is known.
	 */
	private long[] counters = new long[enemyTypeIds.length];
	/**
	 * Holds queued item indices in unlock order; only the first queueSize entries are valid.
	 */
	private int[] unlockOrder;
	private int queueSize = 0;
	
	private boolean ready = false;
	
	private ViewHolder[] items;
	
	// enemy type ids that have a per-type kill counter
	static private int[] enemyTypeIds = {
		R.id.footman_1,
		R.id.bicycle_1,
		R.id.jeep_1,
	    R.id.airship_1,
		R.id.copter_1,
		R.id.footman_2,
		R.id.bicycle_2,
		R.id.jeep_2,
	    R.id.airship_2,
		R.id.copter_2,
		R.id.big_sam,
		R.id.blood_crow,
	};
}
