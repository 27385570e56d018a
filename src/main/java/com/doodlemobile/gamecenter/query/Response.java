package com.doodlemobile.gamecenter.query;

public final class Response extends a.a.a.c {

  public Response(byte[] data) {
    try {
      a.a.a.c map = (a.a.a.c) a.a.a.d.a(new String(data));

      put("msg", (String) map.get("msg"));
      put("code", (Long) map.get("code"));
      put("data", map.get("data"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final long getCode() {
    long result = 0;
    try {
      result = (Long) get("code");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public final a.a.a.c getData() {
    a.a.a.c map = null;
    try {
      map = (a.a.a.c) get("data");
    } catch (Exception e) {
      map = null;
      e.printStackTrace();
    }
    return map;
  }

}
