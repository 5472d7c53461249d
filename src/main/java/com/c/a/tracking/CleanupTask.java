/*
 * Runs as a dispatcher task that removes the private WTEvents directory tree and a fixed list of
 * shared-preference XML files from the app's data directory. Each deletion step catches its own
 * exceptions and only logs them, so a failure in the event files never stops the preference
 * cleanup, and the task returns null either way.
 */
package com.c.a.tracking;

import android.content.Context;

import java.io.File;

/**
 * Cleanup task container.
 * 
 * Deletes event files and preference files left over from previous installs.
 */
class CleanupTask extends DebuggableTask
{
	final Context context;

	protected CleanupTask(Tracker sdk)
	{
		this.context = sdk.getContext();
	}

	@Override
	protected Object performTask() throws Exception
	{
		return cleanup();
	}

	protected Void cleanup()
	{
		deletePreviousEventFiles();
		deletePreviousPrefs();
		return null;
	}
	
	private void deletePreviousEventFiles()
	{
		try {
			// getDir creates the directory if it is absent, so the recursive delete then removes
			// it together with anything inside.
			File path = this.context.getDir("WTEvents", Context.MODE_PRIVATE);
			deleteRecursively(path);
		} catch (Exception e) {
			DebugLog.logError("Exception while deleting previous event files: " + e.getMessage());
		}
	}
	
	private void deletePreviousPrefs() {
		// Delete the following prefs files
		final String[] PREFS_FILE_NAME = {"WEBTRENDS_STATE_VARIABLES",
                                          "WebtrendsPrefFile",
                                          "WEBTRENDS_SETTINGS",
                                          "WebtrendsConfig",
                                          "WebtrendsMeta"};
		
		for(int i = 0; i < PREFS_FILE_NAME.length; i++) {
			try {
				// shared_prefs lies beside the app's files directory in its data directory.
				File file = new File(context.getFilesDir().getParent() + "/shared_prefs/" + PREFS_FILE_NAME[i] + ".xml");
				// A missing file is skipped, and the boolean result of delete is ignored, so a
				// file that cannot be removed stays without any log.
				if(file.exists())
					file.delete();
			} catch (Exception e) {
				DebugLog.logError("Exception while deleting previous shared preferences: " + e.getMessage());
			}
		}
	}
	
	private void deleteRecursively(File path) {
		if (path != null) {
			if (path.isDirectory()) {
				// Children go first because File.delete fails on a directory that still has
				// entries.
				for (File child : path.listFiles()) {
					deleteRecursively(child);
				}
			}
			path.delete();
		}
	}
}
