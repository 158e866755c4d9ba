/*
 * Describes one saved game by its name, game type, time delta and optional StateGame. The id and
 * the file name are both derived from the name.
 */
package com.brasatia.chinesechess.objects;

public class GameObject {
	private String name;
	private int id;
	private String file_name;
	private StateGame stateGame;

	private int game_type;
	private int deltaTime;

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
		// Setting the name sets the id to name.hashCode() and the file name to that number as
		// text. For example, "a" gives id 97 and file name "97". A null name throws here.
		id = name.hashCode();
		this.file_name = "" + id;
	}

	public String getFile_name() {
		return file_name;
	}

	public StateGame getStateGame() {
		return stateGame;
	}

	public void setStateGame(StateGame stateGame) {
		this.stateGame = stateGame;
	}

	public int getGame_type() {
		return game_type;
	}

	public void setGame_type(int game_type) {
		this.game_type = game_type;
	}

	public int getDeltaTime() {
		return deltaTime;
	}

	public void setDeltaTime(int deltaTime) {
		this.deltaTime = deltaTime;
	}
}
