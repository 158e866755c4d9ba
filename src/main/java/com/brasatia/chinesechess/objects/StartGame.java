/*
 * Holds a player colour code and a time value for starting a game, kept as public fields.
 */
package com.brasatia.chinesechess.objects;

public class StartGame {
	public int playerColor;
	public long time;
}
