/*
 * Plain public-field holder for playerColor, fenId and catName, with no behaviour.
 */
package com.brasatia.chinesechess.cothe.engine;

public class RenewObject {
	public int playerColor;
	public int fenId;
	public String catName;
}
