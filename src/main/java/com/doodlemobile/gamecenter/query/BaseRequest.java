/*
 * Base for one server call: the constructor builds an HttpPost to getUrl(), a subclass fills its
 * body in createRequest and returns it, and handleResponse then reads the parsed Response and
 * reports success.
 */
package com.doodlemobile.gamecenter.query;

import org.apache.http.client.methods.HttpPost;

public abstract class BaseRequest {
  public static String baseUrl = "http://m.gamecenter.example:8080/";

  private String name = null;
  protected int status;
  protected HttpPost httpPost = null;
  public String responseData;

  public BaseRequest() {
    // getUrl runs here, before any subclass constructor body, so an override of it cannot use
    // fields the subclass sets.
    httpPost = new HttpPost(getUrl());
  }

  public abstract HttpPost createRequest();

  protected final void setName(String name) {
    this.name = name;
  }

  public abstract boolean handleResponse(Response response);

  public int getConnectTimeout() {
    return 20000;
  }

  public int getReadTimeout() {
    return 20000;
  }

  public String getUrl() {
    return baseUrl + "dm/DoodleMobileServlert2";
  }

  public final String getName() {
    return name;
  }

}
