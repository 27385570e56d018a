/*
 * Status numbers shared by the requests: replies are checked against SUCCESS, and FAILURE is the
 * fallback code and status.
 */
package com.doodlemobile.gamecenter.query;

public final class ResultCode {
  
  public static int SUCCESS = 0;
  public static int FAILURE = 1;
  public static int NETWORK_UNAVAILABLE = 2;
}
