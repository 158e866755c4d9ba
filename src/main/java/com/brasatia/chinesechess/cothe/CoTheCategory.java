package com.brasatia.chinesechess.cothe;

/**
 * One puzzle category (a pager page): id and name.
 */
public class CoTheCategory {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
