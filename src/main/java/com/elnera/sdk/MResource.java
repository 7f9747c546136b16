package com.elnera.sdk;

import android.content.Context;

/**
 * Finds the SDK's resources by name at run time, in the package of the app that holds them.
 */
public class MResource {

	/**
	 * Returns 0 when the package has no resource of that type and name.
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
