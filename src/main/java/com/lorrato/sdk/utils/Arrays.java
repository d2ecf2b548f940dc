/*
 * Linear search that returns true at the first element equal to value; a null or empty array gives
 * false.
 */
package com.lorrato.sdk.utils;

public class Arrays
{
  public static boolean contain(Object[] array, Object value)
  {
    if (array == null)
      return false;
    if (array.length == 0)
      return false;
    int length = array.length;
    for (int i = 0; i < length; i++)
    {
      if (array[i].equals(value))
        return true;
    }
    return false;
  }
}
