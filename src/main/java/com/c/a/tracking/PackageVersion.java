package com.c.a.tracking;

import android.content.Context;

/**
 * Version of the application package.
 */
class PackageVersion
{
	/**
	 * @return the package's versionName, or null when the package info cannot be read.
	 */
	protected static String getVersion(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception ex)
		{
			DebugLog.logException("Error reading package version", ex);
			return null;
		}
	}
}
