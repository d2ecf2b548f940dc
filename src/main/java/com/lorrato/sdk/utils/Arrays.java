package com.lorrato.sdk.utils;

public class Arrays
{
  /**
   * Returns false for a null or empty array. Elements are compared with equals, so each element
   * must be non-null.
   */
  public static boolean contain(Object[] paramArrayOfObject, Object paramObject)
  {
    if (paramArrayOfObject == null)
      return false;
    if (paramArrayOfObject.length == 0)
      return false;
    int i = paramArrayOfObject.length;
    for (int j = 0; j < i; j++)
    {
      if (paramArrayOfObject[j].equals(paramObject))
        return true;
    }
    return false;
  }
}
