/*
 * Runs FriendsView.fetchFriends off the UI thread and posts to the view's handler only on SUCCESS;
 * FriendsHandler then rebinds the adapter on the UI thread. On failure no message is sent and the
 * list stays as it was.
 */
package com.doodlemobile.gamecenter;

import android.os.AsyncTask;
import android.os.Message;

import com.doodlemobile.gamecenter.query.ResultCode;
import com.doodlemobile.gamecenter.util.Logger;

class GetFriendsTask extends AsyncTask
{
  private FriendsView owner;

  GetFriendsTask(FriendsView paramFriendsView)
  {
    this.owner = paramFriendsView;
  }

  public void onPreExecute()
  {
  }

  protected Object doInBackground(Object[] paramArrayOfObject)
  {
    Integer localInteger = this.owner.fetchFriends();
    Logger.log("Friends Activity query friends: " + this.owner.friends.size());
    if (ResultCode.SUCCESS == localInteger.intValue())
      return Boolean.valueOf(true);
    return Boolean.valueOf(false);
  }

  protected void onPostExecute(Object paramObject)
  {
    if (((Boolean)paramObject).booleanValue())
    {
      Message localMessage = new Message();
      // FriendsHandler does not check what, so this value only labels the message.
      localMessage.what = 30001;
      this.owner.handler.sendMessage(localMessage);
    }
  }
}
