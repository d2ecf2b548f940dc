/*
 * Resolves resources named as "R.type.name" strings. getIdentifier asks the app's Resources and
 * returns 0 when nothing matches. getResource and getResouceArray instead read the value by
 * reflection from the nested class of the package's R class.
 */
package com.solnomex.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceHelper {
	private static Object findResourceValue(Context context, String name, String type){
        String packageName = context.getPackageName();
        Class[] classes = null;
		try {
			classes = Class.forName(packageName + ".R").getClasses();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
        for(Class clz : classes){
	        if(clz.getSimpleName().equals(type)){
	        	for(Field field:clz.getFields()){
	        		if(field.getName().equals(name)){
	        			try {
	        				return field.get(null);
	        			} catch (Exception e) {
	        				e.printStackTrace();
	        				return null;
						}
	        		}
	        	}
	        	// The search stops after the first class whose simple name matches the type,
	        	// whether or not that class has the field.
	        	break;
	        }
        }
        return null;
    }
	
	public static int getIdentifier(Context context, String name) {
		if(name != null){
			// The limit of 3 keeps dots in the name part; for example, "R.drawable.sl_tt_check_1"
			// looks up name sl_tt_check_1 of type drawable, while null or a string with fewer
			// parts returns 0.
			String[] res = name.split("\\.", 3);
			if(res.length == 3){
				return context.getResources().getIdentifier(res[2],
		                res[1],
		                context.getPackageName());
			}
		}
		return 0;
    }
	
	public static int[] getResouceArray(Context context, String name) {
		String[] res = name.split("\\.", 3);
		if(res.length == 3){
			Object value = findResourceValue(context, res[2], res[1]); 
			if(value == null){
				return new int[0];
			}
			return (int[]) value;
		}
		return new int[0];
	}

	public static int getResource(Context context, String name) {
		String[] res = name.split("\\.", 3);
		if(res.length == 3){
			Object value = findResourceValue(context, res[2], res[1]); 
			if(value == null){
				return 0;
			}
			return (Integer) value;
		}
		return 0;
	}
}
