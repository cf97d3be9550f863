/*
 * Finds which of two package ids provides the service component, preferring the main package over
 * the appconfigtest variant, or returns null when neither does. isMXConnectInstalled answers the
 * same question as a boolean.
 */
package com.solvilio.dataman.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class MXHelper {
	
	public static String getMXConnectApplicationId(Context context) {
		
		return isMXConnectInstalled(context, "com.solvilio.mxconnect")
				? "com.solvilio.mxconnect"
				: isMXConnectInstalled(context, "com.solvilio.mxconnect.appconfigtest")
				? "com.solvilio.mxconnect.appconfigtest"
				: null;
	}
	
	public static boolean isMXConnectInstalled(Context context) {
		
		return isMXConnectInstalled(context, "com.solvilio.mxconnect")
				|| isMXConnectInstalled(context, "com.solvilio.mxconnect.appconfigtest");
	}
	
	private static boolean isMXConnectInstalled(Context context, String appId) {
		
	   	// Builds an explicit intent for the service class inside the given package.
	   	ComponentName cName = new ComponentName(appId, "com.solvilio.mxconnect.service.MXConnectService");
        Intent intent = new Intent();
        intent.setComponent(cName);
	   	PackageManager pManager = context.getPackageManager();
		List<ResolveInfo> rInfo = pManager.queryIntentServices(intent, 0);
		// A non-empty list means the package is installed and exposes the service.
		return (rInfo.size() > 0);
	}
}
