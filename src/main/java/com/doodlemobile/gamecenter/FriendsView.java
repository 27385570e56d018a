/*
 * Scene that shows a friends list. The constructor inflates the layout and starts GetFriendsTask,
 * whose worker thread calls fetchFriends to run a FriendsRequest. parseFriends then turns the
 * response JSON into Friends entries, adding marker ids for the separator and no-friends rows. On
 * success the task posts to handler, and FriendsHandler calls bindAdapter to wrap the friends list
 * in a fresh FriendsAdapter. scrollState and the static executor are shared with the adapter and
 * scroll listener to control avatar loading.
 */
package com.doodlemobile.gamecenter;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import android.content.Context;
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
    /**
     * Static, so one image pool is shared by every FriendsView and its adapters; FriendsAdapter
     * creates and shuts it down under the activity lock.
     */
    static ExecutorService executor;
    /**
     * Last state reported by FriendsScrollListener; getView skips image loads while it equals
     * SCROLL_STATE_FLING.
     */
    int scrollState;
  private ListView listView = null;
  private GetFriendsTask friendsTask = null;
  private RelativeLayout contentLayout = null;
  private TextView titleView = null;
  /**
   * The same list instance is handed to each FriendsAdapter built by bindAdapter.
   */
  ArrayList friends = new ArrayList();
  /**
   * Set false as soon as the first load starts and never set true again, so refresh reloads only
   * while the constructor's load has not happened.
   */
  private boolean needsRefresh = true;

  Handler handler = new FriendsHandler(this);
  FriendsAdapter adapter = null;
  private AbsListView.OnScrollListener scrollListener = new FriendsScrollListener(this);

  public FriendsView(GameCenterActivity paramGameCenterActivity)
  {
    super(paramGameCenterActivity);
    this.activity = paramGameCenterActivity;

    this.contentLayout = ((RelativeLayout)((LayoutInflater)paramGameCenterActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(getContext()).packageName, "layout", "dm_friends_view"), this));
    this.titleView = ((TextView)this.contentLayout.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.activity).packageName, "id", "friends_title")));
    this.listView = ((ListView)this.contentLayout.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.activity).packageName, "id", "moregame_list")));
    this.listView.setOnScrollListener(this.scrollListener);
    // The network fetch starts during construction, before the scene is shown.
    loadFriends();
    setStatusText(this.activity.getString(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.activity).packageName, "string", "dm_friendsIconLabel")));
  }

  /**
   * Runs on the task's worker thread and replaces the list contents. For example, no playing
   * friends and two non-playing ones give [no-friends marker, separator, A, B]; three playing and
   * none non-playing give [A, B, C].
   */
  private void parseFriends(String paramString)
  {
    this.friends.clear();
    Logger.log("parseFriends query friends: start: " + paramString);
    try
    {
      // Each of the two fields is itself a JSON string that holds an array, so it is parsed a
      // second time below.
      JSONObject localData = (JSONObject)JSONValue.parse(new String(paramString));
      Logger.log("parseFriends query friends: friends-play-the-same-game");
      JSONArray playing = (JSONArray)JSONValue.parse((String)localData.get("friends-play-the-game"));
      JSONArray notPlaying = (JSONArray)JSONValue.parse((String)localData.get("friends-not-play-the-game"));
      Logger.log("parseFriends query friends: friends_play_the_game " + playing.size());
      Friends localFriends;
      // Every element must carry friend-id, friend-name and a boolean hasavatar; a missing
      // hasavatar throws when unboxed and ends the parse.
      if (playing.size() > 0)
      {
        for (int i = 0; i < playing.size(); i++)
        {
          localFriends = new Friends();
          JSONObject friend = (JSONObject)playing.get(i);
          localFriends.setUserId((String)friend.get("friend-id"));
          localFriends.setName((String)friend.get("friend-name"));
          localFriends.setHasAvatar(((Boolean)friend.get("hasavatar")).booleanValue());
          this.friends.add(localFriends);
        }
      }
      else
      {
        // marker row shown when no friend plays this game
        localFriends = new Friends();
        localFriends.setUserId("---------------nofriendsplaythesamegame---------------");
        this.friends.add(localFriends);
      }
      // The separator row is added only when at least one non-playing friend follows it.
      if (notPlaying.size() > 0)
      {
        // marker row separating friends who do not play this game
        Friends separator = new Friends();
        separator.setUserId("---------------fengexian---------------");
        this.friends.add(separator);
        Logger.log("parseFriends query friends: friends_not_play_the_game " + notPlaying.size());
        for (int k = 0; k < notPlaying.size(); k++)
        {
          Friends otherFriend = new Friends();
          localData = (JSONObject)notPlaying.get(k);
          otherFriend.setUserId((String)localData.get("friend-id"));
          otherFriend.setName((String)localData.get("friend-name"));
          otherFriend.setHasAvatar(((Boolean)localData.get("hasavatar")).booleanValue());
          this.friends.add(otherFriend);
        }
      }
    }
    catch (Exception localException)
    {
      // Because the list was cleared first, a parse failure leaves only the entries added before
      // it, and fetchFriends still reports SUCCESS.
      localException.printStackTrace();
    }
  }

  /**
   * Resets the status text before the normal refresh.
   */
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
    // The flag is cleared right after starting the task, not when it finishes, so a refresh during
    // the fetch does not start a second one.
    this.needsRefresh = false;
  }
  
  /**
   * Blocking call made from GetFriendsTask.doInBackground. It returns SUCCESS after parsing the
   * response, passes NETWORK_UNAVAILABLE through, and maps any other result code to FAILURE. The
   * elapsed times are only logged.
   */
  public final Integer fetchFriends()
  {
    Long localLong = Long.valueOf(0L);
    Long requestTime = null;
    FriendsRequest request = new FriendsRequest(this.activity);
    if (localLong != null)
    {
      long l = System.currentTimeMillis();
      Logger.log("Friends Activity network begin time: " + localLong + "  duration: " + (l - localLong));
    }
    requestTime = Long.valueOf(System.currentTimeMillis());
    int k = RequestExecutor.execute(request);
    if (k != ResultCode.SUCCESS)
    {
      if (ResultCode.NETWORK_UNAVAILABLE == k)
        return Integer.valueOf(ResultCode.NETWORK_UNAVAILABLE);
    }
    else
    {
      // The friends list is changed only on success, so a failed request keeps the earlier
      // entries.
      parseFriends(request.friendsPlayedTheSameGame);
      if (requestTime != null)
      {
        long l = System.currentTimeMillis();
        Logger.log("Friends Activity network done time: " + requestTime + "  duration: " + (l - requestTime.longValue()));
      }
      requestTime = Long.valueOf(System.currentTimeMillis());
      return Integer.valueOf(ResultCode.SUCCESS);
    }
    return Integer.valueOf(ResultCode.FAILURE);
  }

  public final void bindAdapter()
  {
    // A new adapter starts with an empty image cache and no pending views. The layout id given to
    // ArrayAdapter is not used for rows, because getView inflates its own layouts.
    this.adapter = new FriendsAdapter(this, this.activity, ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(this.activity).packageName, "layout", "dm_moregame_listitem"), this.friends);
    this.listView.setAdapter(this.adapter);
    if (CurrentUser.getUserName() != null)
      this.titleView.setText("Friends  With " + CurrentUser.getUserName());
    else
      this.titleView.setText("Friends");
  }
}
