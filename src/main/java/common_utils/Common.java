/*
 * Declares three public, non-final static strings, each starting empty.
 */
package common_utils;

public class Common {

	public static String KEY_GA = "";
	public static String AD_UNIT_ID_TABLET = "";
	public static String AD_MANHINH_PHONE = "";

}
