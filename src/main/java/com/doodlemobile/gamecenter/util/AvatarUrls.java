/*
 * Builds icon URLs by appending the icon name to a shared, reassignable base URL; both builders
 * return the same result.
 */
package com.doodlemobile.gamecenter.util;

public final class AvatarUrls
{
 public static String baseUrl = "https://cdn.example/user_icons/";
 
 public static String buildIconUrl(String icon)
 {
  return baseUrl + icon;
 }
 
 public static String buildUserIconUrl(String icon)
 {
  return baseUrl + icon;
 }
}
