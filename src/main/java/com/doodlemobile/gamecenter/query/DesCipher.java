/*
 * Converts strings to and from Base64 text of DES/ECB/PKCS5Padding cipher bytes under one static
 * key. encrypt turns UTF-8 bytes into cipher bytes and then into Base64, and decrypt undoes each
 * step in reverse order. Every failure is printed and swallowed, so callers receive an empty
 * string, never an exception.
 */
package com.doodlemobile.gamecenter.query;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher {
  /**
   * Created once at class load; if createKey fails this stays null, init then throws in each
   * helper, and the public methods return an empty string.
   */
  private static Key key = createKey("DES_KEY_PLACEHOLDER");

  public static String encrypt(String clearText) {
    String encrypedPwd = "";
    try {
      byte[] cipherText = encryptBytes(clearText.getBytes("UTF8"));
      encrypedPwd = new String(Base64.encode(cipherText, Base64.NO_WRAP));
    } catch (Exception e) {
      e.printStackTrace();
    } finally {

    }

    return encrypedPwd;
  }

  private static byte[] encryptBytes(byte[] clearText) {
    byte[] cipherText = null;

    try {
      Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, key);

      cipherText = cipher.doFinal(clearText);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {

    }
    return cipherText;
  }

  public static String decrypt(String codeword) {
    String clearText = "";

    try {
      // DEFAULT decoding also tolerates line breaks in the input; a null from decryptBytes makes
      // the String constructor throw, leaving clearText empty.
      byte[] decrypted = decryptBytes(Base64.decode(codeword, Base64.DEFAULT));
      clearText = new String(decrypted, "UTF8");

    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {

    }

    return clearText;
  }

  private static byte[] decryptBytes(byte[] cipherText) {
    byte[] clearText = null;
    try {
      Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, key);
      clearText = cipher.doFinal(cipherText);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
    }

    return clearText;
  }

  // DES uses only the first 8 bytes of the password
  private static Key createKey(String password_) {
    SecretKeySpec key = null;
    try {
      // getBytes uses the platform default charset; a password under 8 bytes leaves the rest of
      // the array at zero.
      byte[] keyBytes = password_.getBytes();
      byte[] trimmedBytes = new byte[8];

      for (int i = 0; i < keyBytes.length && i < trimmedBytes.length; i++)
        trimmedBytes[i] = keyBytes[i];

      key = new SecretKeySpec(trimmedBytes, "DES");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return key;
  }

}
