/*
 * Click handler for one friend row: it passes that friend's user id to the activity's user-info
 * scene, then switches the activity to scene 4.
 */
package com.doodlemobile.gamecenter;

import android.view.View;

class FriendClickListener
  implements View.OnClickListener
{
  private FriendsAdapter adapter;
  private Friends friend;

  FriendClickListener(FriendsAdapter paramFriendsAdapter, Friends paramFriends)
  {
    this.adapter = paramFriendsAdapter;
    this.friend = paramFriends;
  }

  public void onClick(View paramView)
  {
    this.adapter.owner.activity.userInfoScene.setFriendId(this.friend.getUserId());
    this.adapter.owner.activity.showScene(4);
  }
}
