// Stand-in for the games status codes: only the success code is used.
package com.google.android.gms.games;

public class GamesStatusCodes {
	public static final int STATUS_OK = 0;
}
