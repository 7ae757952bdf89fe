/*
 * Stand-in for the ad SDK's settings: the ad service is not rebuilt here. It keeps the setting.
 */
package com.socdm.d.adgeneration;

public class ADGSettings {

	private static boolean geolocationEnabled = false;

	public static void setGeolocationEnabled(boolean value) { geolocationEnabled = value; }
	public static boolean isGeolocationEnabled() { return geolocationEnabled; }
}
