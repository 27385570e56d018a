/*
 * Handler that rebuilds the friends adapter on any message; GetFriendsTask posts one after a
 * successful fetch.
 */
package com.doodlemobile.gamecenter;

import android.os.Handler;
import android.os.Message;

class FriendsHandler extends Handler
{
  private FriendsView owner;

  FriendsHandler(FriendsView paramFriendsView)
  {
    this.owner = paramFriendsView;
  }

  public void handleMessage(Message message)
  {
	  owner.bindAdapter();
  }
}
