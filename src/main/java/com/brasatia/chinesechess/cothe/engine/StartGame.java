/*
 * Plain public-field holder for playerColor, fenId and a time value.
 */
package com.brasatia.chinesechess.cothe.engine;

public class StartGame {
	public int playerColor;
	public int fenId;
	public long time;
}
