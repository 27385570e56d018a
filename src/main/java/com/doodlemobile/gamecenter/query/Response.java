/*
 * Parses a reply body as a JSON object and copies its msg, code and data entries into itself;
 * getCode and getData cast them back, falling back to FAILURE and null.
 */
package com.doodlemobile.gamecenter.query;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class Response extends JSONObject {

  public Response(byte[] data) {
    try {
      // If parsing or a cast fails, entries put before it stay; a non-string msg leaves the map
      // empty, so get("code") is null, unboxing throws, and getCode returns FAILURE (1).
      JSONObject map = (JSONObject) JSONValue.parse(new String(data));

      put("msg", (String) map.get("msg"));
      put("code", (Long) map.get("code"));
      put("data", map.get("data"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final long getCode() {
    long result = ResultCode.FAILURE;
    try {
      result = (Long) get("code");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public final JSONObject getData() {
    JSONObject map = null;
    try {
      map = (JSONObject) get("data");
    } catch (Exception e) {
      map = null;
      e.printStackTrace();
    }
    return map;
  }

}
