package com.brasatia.chinesechess.objects;

/**
 * One row of the online chat: who it comes from (me, the friend, or the friend's typing sign) and its text.
 */
public class ChatMessage {
	public static final int FROM_ME = 0;
	public static final int FROM_FRIEND = 1;
	public static final int FROM_TYPING = 2;

	private int from;
	private String message;

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
