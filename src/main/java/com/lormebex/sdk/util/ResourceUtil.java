/*
 * Each lookup resolves a resource name in the calling app's own package through
 * Resources.getIdentifier, which returns 0 when the name is not found.
 */
package com.lormebex.sdk.util;

import android.content.Context;

//按名字查找资源，SDK不使用R类
public class ResourceUtil {
	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayout(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawable(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static String getString(Context context, String name) {
		// getString passes that id straight on, so an unknown name makes Context.getString throw.
		return context.getString(getIdentifier(context, name, "string"));
	}
}
