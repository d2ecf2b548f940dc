/*
 * Looks up resource ids from names written as "R.type.name". getIdentifier asks the Resources
 * table of the context's package. getResouceArray and getResource instead read, by reflection, the
 * static field in the matching nested class of that package's R class. Each returns 0 or an empty
 * array when the name is malformed or not found.
 */
package com.syvador.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceHelper
{
  /**
   * Returns null when the R class, the nested class or the field is missing.
   */
  private static Object getResourceValue(Context context, String name, String rClassName)
  {
    String appRClassName = context.getPackageName() + ".R";
    try
    {
      Class appRClass = Class.forName(appRClassName);
      for (Class c : appRClass.getClasses()) {
        if (c.getSimpleName().equals(rClassName)) {
          for (Field field : c.getFields()) {
            if (field.getName().equals(name)) {
              return field.get(null);
            }
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }
  
  public static int getIdentifier(Context context, String name) {
	if (name != null) {
      // A limit of 3 keeps any further dots in the last part. "R.layout.activity_net" gives type
      // layout and name activity_net. A name with fewer than two dots returns 0.
      String[] splits = name.split("\\.", 3);
      if (splits.length == 3) {
    	return context.getResources().getIdentifier(splits[2], splits[1], context.getPackageName());
      }
	}
    return 0;
  }

  public static int[] getResouceArray(Context context, String name) {
    String[] splits = name.split("\\.", 3);
    if (splits.length == 3) {
      Object obj = getResourceValue(context, splits[2], splits[1]);
      if (obj == null) {
        return new int[0];
      }
      return (int[])obj;
    }

    return new int[0];
  }

  public static int getResource(Context context, String name) {
    String[] splits = name.split("\\.", 3);
    if (splits.length == 3) {
      Object obj = getResourceValue(context, splits[2], splits[1]);
      if (obj == null) {
        return 0;
      }
      return ((Integer)obj).intValue();
    }

    return 0;
  }
}
