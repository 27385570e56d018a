package com.doodlemobile.gamecenter;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.model.CurrentUser;
import com.doodlemobile.gamecenter.query.FriendsRequest;
import com.doodlemobile.gamecenter.query.ResultCode;
import com.doodlemobile.gamecenter.util.Logger;
import com.doodlemobile.gamecenter.net.RequestExecutor;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class FriendsView extends Scene
{
    static ExecutorService executor;
    int scrollState;
  private ListView listView = null;
  private GetFriendsTask friendsTask = null;
  private RelativeLayout contentLayout = null;
  private TextView titleView = null;
  ArrayList friends = new ArrayList();
  private boolean needsRefresh = true;

  Handler handler = new FriendsHandler(this);
  FriendsAdapter adapter = null;
  private AbsListView.OnScrollListener scrollListener = new FriendsScrollListener(this);

  public FriendsView(GameCenterActivity paramGameCenterActivity)
  {
    super(paramGameCenterActivity);
    this.activity = paramGameCenterActivity;

    this.contentLayout = ((RelativeLayout)((LayoutInflater)paramGameCenterActivity.getSystemService("layout_inflater")).inflate(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(getContext()).packageName, "layout", "dm_friends_view"), this));
    this.titleView = ((TextView)this.contentLayout.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.activity).packageName, "id", "friends_title")));
    this.listView = ((ListView)this.contentLayout.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.activity).packageName, "id", "moregame_list")));
    this.listView.setOnScrollListener(this.scrollListener);
    loadFriends();
    setStatusText(this.activity.getString(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.activity).packageName, "string", "dm_friendsIconLabel")));
  }

  private void parseFriends(String paramString)
  {
    this.friends.clear();
    Logger.log("parseFriends query friends: start: " + paramString);
    try
    {
      JSONObject localData = (JSONObject)JSONValue.parse(new String(paramString));
      Logger.log("parseFriends query friends: friends-play-the-same-game");
      Object str1 = (JSONArray)JSONValue.parse((String)localData.get("friends-play-the-game"));
      Object str2 = (JSONArray)JSONValue.parse((String)localData.get("friends-not-play-the-game"));
      Logger.log("parseFriends query friends: friends_play_the_game " + ((JSONArray)str1).size());
      Friends localFriends;
      if (((JSONArray)str1).size() > 0)
      {
        for (int i = 0; i < ((JSONArray)str1).size(); i++)
        {
          localFriends = new Friends();
          Object localM1 = (JSONObject)((JSONArray)str1).get(i);
          localFriends.setName((String)((JSONObject)localM1).get("friend-id"));
          localFriends.setUserId((String)((JSONObject)localM1).get("friend-name"));
          localFriends.setOnline(((Boolean)((JSONObject)localM1).get("hasavatar")).booleanValue());
          this.friends.add(localFriends);
        }
      }
      else
      {
        // marker row shown when no friend plays this game
        localFriends = new Friends();
        localFriends.setName("---------------nofriendsplaythesamegame---------------");
        this.friends.add(localFriends);
      }
      if (((JSONArray)str2).size() > 0)
      {
        // marker row separating friends who do not play this game
        Friends localFriends1 = new Friends();
        localFriends1.setName("---------------fengexian---------------");
        this.friends.add(localFriends1);
        Logger.log("parseFriends query friends: friends_not_play_the_game " + ((JSONArray)str2).size());
        for (int k = 0; k < ((JSONArray)str2).size(); k++)
        {
          Friends localFriends2 = new Friends();
          localData = (JSONObject)((JSONArray)str2).get(k);
          localFriends2.setName((String)localData.get("friend-id"));
          localFriends2.setUserId((String)localData.get("friend-name"));
          localFriends2.setOnline(((Boolean)localData.get("hasavatar")).booleanValue());
          this.friends.add(localFriends2);
        }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public final void refreshWithLabel()
  {
    this.setStatusText(this.activity.getString(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.activity).packageName, "string", "dm_friendsIconLabel")));
    this.refresh();
  }

  @Override
  public final void refresh()
  {
    if (CurrentUser.getUserName() != null)
      this.titleView.setText("Friends  With " + CurrentUser.getUserName());
    else
      this.titleView.setText("Friends");
    if (this.needsRefresh)
      loadFriends();
  }
  
  public final void loadFriends()
  {
    this.friendsTask = new GetFriendsTask(this);
    this.friendsTask.execute(new Integer[0]);
    this.needsRefresh = false;
  }
  
  public final Integer fetchFriends()
  {
    Long localLong = Long.valueOf(0L);
    Object localObject1 = null;
    Object localObject2 = new FriendsRequest(this.activity);
    if (localLong != null)
    {
      long l = System.currentTimeMillis();
      Logger.log("Friends Activity network begin time: " + localLong + "  duration: " + (l - localLong));
    }
    localObject1 = Long.valueOf(System.currentTimeMillis());
    int k = RequestExecutor.execute((FriendsRequest) localObject2);
    if (k != ResultCode.SUCCESS)
    {
      if (ResultCode.NETWORK_UNAVAILABLE == k)
        return Integer.valueOf(ResultCode.NETWORK_UNAVAILABLE);
    }
    else
    {
      parseFriends(((FriendsRequest)localObject2).friendsPlayedTheSameGame);
      if (localObject1 != null)
      {
        long l = System.currentTimeMillis();
        Logger.log("Friends Activity network done time: " + localObject1 + "  duration: " + (l - ((Long)localObject1).longValue()));
      }
      localObject1 = Long.valueOf(System.currentTimeMillis());
      return Integer.valueOf(ResultCode.SUCCESS);
    }
    return Integer.valueOf(ResultCode.FAILURE);
  }

  public final void bindAdapter()
  {
    this.adapter = new FriendsAdapter(this, this.activity, ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.activity).packageName, "layout", "dm_moregame_listitem"), this.friends);
    this.listView.setAdapter(this.adapter);
    if (CurrentUser.getUserName() != null)
      this.titleView.setText("Friends  With " + CurrentUser.getUserName());
    else
      this.titleView.setText("Friends");
  }
}
