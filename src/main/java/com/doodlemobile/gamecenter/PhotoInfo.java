/*
 * Tag stored on an avatar ImageView, holding the row position and the avatar URL to show.
 */
package com.doodlemobile.gamecenter;

final class PhotoInfo
{
  private int position;
  public String url;

  public PhotoInfo(int paramInt, String paramString)
  {
    this.position = paramInt;
    this.url = paramString;
  }
}
