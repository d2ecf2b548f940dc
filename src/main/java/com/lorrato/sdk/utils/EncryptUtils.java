/*
 * Hashes a string's UTF-8 bytes with a named MessageDigest and returns the digest as lowercase
 * hex; md5 and sha only choose the algorithm name.
 */
package com.lorrato.sdk.utils;

import java.security.MessageDigest;

public class EncryptUtils
{
  private static String hash(String source, String type)
  {
    String str = null;
    // A null or blank source gives null, and so does any digest failure, such as an unknown
    // algorithm name, after its stack trace is printed.
    if (source != null)
    {
      if (source.trim().length() == 0)
      {
        str = null;
        return str;
      }
      if (type.trim().length() == 0)
        type = "MD5";
      try
      {
        MessageDigest md = MessageDigest.getInstance(type);
        md.reset();
        md.update(source.getBytes("UTF-8"));
        byte[] b = md.digest();
        StringBuilder sb = new StringBuilder();
        // OR-ing in 0x100 forces three hex digits, so substring keeps two zero-padded ones: byte
        // 0x0A becomes "10a" and then "0a".
        for (int i = 0; i < b.length; i++)
          sb.append(Integer.toHexString(0xFF & b[i] | 0x100).substring(1, 3));
        str = sb.toString();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        str = null;
      }
    }
    return str;
  }

  public static String md5(String source)
  {
    return hash(source, "md5");
  }

  public static String sha(String source)
  {
    return hash(source, "sha");
  }
}
