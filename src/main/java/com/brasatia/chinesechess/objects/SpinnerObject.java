/*
 * Holds one spinner row's data: an integer icon resource id and two strings. All three are passed
 * in together through the constructor and can be replaced later through the setters.
 */
package com.brasatia.chinesechess.objects;

public class SpinnerObject {
	private int iconRes;
	private String pString = null;
	private String sString = null;

	public SpinnerObject(int iconRes, String pString, String sString) {
		this.iconRes = iconRes;
		this.pString = pString;
		this.sString = sString;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getpString() {
		return pString;
	}

	public void setpString(String pString) {
		this.pString = pString;
	}

	public String getsString() {
		return sString;
	}

	public void setsString(String sString) {
		this.sString = sString;
	}
}
