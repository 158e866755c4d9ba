package com.telpoo.frame.utils;

import java.io.File;

public class RootSupport {

	/**
	 * True when an su binary is found in one of the usual places.
	 */
	public static boolean isDeviceRooted() {
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
