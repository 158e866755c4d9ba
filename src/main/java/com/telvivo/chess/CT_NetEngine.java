/*
 * Plays a two-player game over a byte channel. Local actions such as moves, undo, renew, draw,
 * time sync and chat become short newline-ended text commands, which go to the send listener.
 * Bytes from the partner go into receiverMessage, which matches them against fixed patterns and
 * turns them into engine moves, state changes and post callbacks. A start command carries the
 * sender's color, clock time and position id; the receiver settles a color clash and builds the
 * board with startNetGame. A renew request keeps the pending color and position in tempPlayerColor
 * and temp_fen_id until the reply arrives, and each received move is rotated half a turn before it
 * is applied.
 */
package com.telvivo.chess;

import android.annotation.SuppressLint;
import android.util.Log;

import com.brasatia.chinesechess.application.ChessApplication;
import com.brasatia.chinesechess.cothe.FenUtils;
import com.brasatia.chinesechess.cothe.engine.RenewObject;
import com.brasatia.chinesechess.cothe.engine.StartGame;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class CT_NetEngine extends Engine implements CT_IEngine {
	
	/**
	 * Result of parsing one incoming text. command holds a CMD_ constant, which is CMD_UNKNOW when
	 * no pattern matched. argument carries a MoveInfo, RenewObject, StartGame, Integer, Boolean or
	 * String, depending on the command, or null when the command has no payload.
	 */
	static class NetCommand{
		public int command = 0;
		public Object argument = null;
		public static final int CMD_UNKNOW = 0;
		public static final int CMD_START = 1;
		public static final int CMD_MOVE = 2;
		public static final int CMD_UNDO = 3;
		public static final int CMD_RENEW = 4;
		public static final int CMD_GIVE_UP = 5;
		public static final int CMD_SYNC_NAME = 6;
		public static final int CMD_DRAW = 7;
		public static final int CMD_RENEW_RESP_TWO = 8;
		public static final int CMD_GAME_OVER = 9;
		public static final int CMD_SEND_MSG = 10;
		public static final int CMD_TYPING_MSG = 11;
		public static final int CMD_READY = 13;
		public static final int CMD_EXIT = 14;
		public static final int CMD_RENEW_THREE = 16;
		public static final int CMD_RENEW_RESP_THREE = 17;
		public static final int CMD_SYNC_TIME_START = 18;
		public static final int CMD_ASK_SYNC_TIME = 19;
		public static final int CMD_RSP_SYNC_TIME = 20;
		
		public static final int CMD_DRAW_RESP = 263;
		public static final int CMD_RENEW_RESP = 260;
		public static final int CMD_UNDO_RESP = 259;
	}
	
	
	/**
	 * Set only by the constructors: true for the three-argument one, false for the two-argument
	 * one.
	 */
	private boolean isServer = false;
	/**
	 * Grammar of incoming text: each command is ASCII text that ends in a newline. Numbers are
	 * decimal and most replies carry true or false, but rsp:time and typing carry 1 or 0. Move
	 * coordinates are single digits, which covers the 0 to 9 board range.
	 */
	static final Pattern 
		askMove = Pattern.compile("ask:move:([0-9])([0-9])([0-9])([0-9])\\n"),
	    askUndo = Pattern.compile("ask:undo\\n"),
	    askDraw = Pattern.compile("ask:draw\\n"),
	    askGiveup = Pattern.compile("ask:giveup\\n"),
	    askRenew = Pattern.compile("ask:renew:(0|1)\\n"),
	    askRenewTwo = Pattern.compile("ask:renewtwo:(0|1)\\n"),
	    askSyncName = Pattern.compile("ask:sync:(.+)\\n"),
	    rspUndo = Pattern.compile("rsp:undo:(true|false)\\n"),
	    rspRenew = Pattern.compile("rsp:renew:(true|false)\\n"),
	    askRenewThree = Pattern.compile("ask:renewthree:(0|1).([0-9]+).([^.]+)\\n"),
	    rspRenewThree = Pattern.compile("rsp:renewthree:(true|false)\\n"),
	    rspRenewTwo = Pattern.compile("rsp:renewtwo:(true|false)\\n"),
	    rspDraw = Pattern.compile("rsp:draw:(true|false)\\n"),
	    askStart = Pattern.compile("ask:start:(0|1).([0-9]+).([0-9]+)\\n"),
	    askSyncTimeStart = Pattern.compile("ask:timestart:([0-9]+)\\n"),
	    askSyncTime = Pattern.compile("ask:time:([0-9]+)\\n"),
	    rspSyncTime = Pattern.compile("rsp:time:([0-9]+)\\n"),
	    askGameOver = Pattern.compile("ask:gameover\\n"),
	    sendMessage = Pattern.compile("sendmsg:(.+)\\n"),
	    sendReady = Pattern.compile("sendready\\n"),
	    sendExit = Pattern.compile("sendexit\\n"),
	    typingMessage = Pattern.compile("typing:(0|1)\\n");
	
	private long time;
	/**
	 * Holds 0 or 1. move() acts only when the engine's current direction equals this value, and
	 * CMD_START, renew replies and responseAskRenew can change it.
	 */
	private int playerColor;
	private CT_OnMessageReceiver onMessageReceiver;
	private String playerName;
	/**
	 * Stays null until an ask:sync command arrives; the equal-time tie-break in CMD_START calls
	 * hashCode on it.
	 */
	private String partnerName;
	private CT_OnSendMessageListener sendMessageListener; 
	private CT_OnStateListener CTOnStateListener;
	/**
	 * Color of a pending renew, either asked for by this side or received from the partner. On
	 * acceptance the requester takes this color and the responder takes 1 minus it.
	 */
	private int tempPlayerColor = 0;
	/**
	 * Position id that startNetGame passes to ChessApplication.getFenById.
	 */
	private int fen_id = 0;
	
	public void setOnSendMessageListener(CT_OnSendMessageListener listener){
		sendMessageListener = listener;
	}
	
	public void setCTOnStateListener(CT_OnStateListener listener){
		CTOnStateListener = listener;
	}

	/**
	 * Constructor used by the side that initiates the game; the time goes out with the start
	 * command and breaks a color tie.
	 */
	public CT_NetEngine(String playerName, int playerColor, long time){
		this.playerName = playerName;
		this.playerColor = playerColor;
		this.time = time;
		this.isServer = true;
	}
	
	public void setOnMessageReceiver(CT_OnMessageReceiver receiver){
		onMessageReceiver = receiver;
	}
	
	/**
	 * Joining side: playerColor keeps its default 0, which a start command from the partner can
	 * change.
	 */
	public CT_NetEngine(String playerName, long time){
		this.playerName = playerName;
		this.time = time;
		this.isServer = false;
	}
	
	@Override
	public synchronized void dispose() {
		super.dispose();
	}
	
	/**
	 * Position id of a pending renew; it is copied into fen_id only when the renew is accepted.
	 */
	private int temp_fen_id = 0;
	
	/**
	 * While this is true, the next start that gives this side color 0 also calls onShowTime and
	 * then clears the flag; synBeginPlayer sets it again.
	 */
	private boolean firstStart = true;
	
	/**
	 * The name goes out before the start command because the receiver's tie-break on equal times
	 * reads partnerName, and only the sync command sets it. For example, color 1, time 1500 and
	 * position id 7 are sent as "ask:start:1.1500.7".
	 */
	public void synBeginPlayer(boolean vFirstStart){
		sendToPartner(String.format("ask:sync:%1$s\n", playerName));
		fen_id = ChessApplication.getFenId(); 
		sendToPartner(String.format(Locale.US, "ask:start:%1$d.%2$d.%3$d\n", playerColor, this.time, fen_id));
		firstStart = vFirstStart;
	}
	
	public boolean isServer(){
		return isServer;
	}
	
	/**
	 * Tries each pattern with find(), which matches anywhere in the text, so the order of the
	 * checks decides which command wins. The first match returns at once.
	 */
	private static NetCommand parseCommand(String cmd) {
		Log.i("ChineseChess", cmd);
		Matcher matcM, matcNA,matcM_3, matcR, matcA, matcU_, matcR_, matcR2_,
		matcD_, 
		mstart, msgMatcher, ts, typing,
		ssyncT, gameover, askSyncTimeStartReceived;
		
		NetCommand cc = new NetCommand();
		cc.command = NetCommand.CMD_UNKNOW;
		
		// For example, "ask:move:7276" gives fromX 7, fromY 2, toX 7 and toY 6.
		matcM = askMove.matcher(cmd);
		if(matcM.find()){
			cc.command = NetCommand.CMD_MOVE;
			MoveInfo mi = new MoveInfo();
			mi.fromX = Integer.parseInt(matcM.group(1));
			mi.fromY = Integer.parseInt(matcM.group(2));
			mi.toX = Integer.parseInt(matcM.group(3));
			mi.toY = Integer.parseInt(matcM.group(4));
			cc.argument = mi;
			return cc;
		}
		
		if (askUndo.matcher(cmd).find()) {
			cc.command = NetCommand.CMD_UNDO;
			return cc;
		}
		
		matcNA = askRenewThree.matcher(cmd);
		if(matcNA.find()){
			cc.command = NetCommand.CMD_RENEW_THREE;
			RenewObject ro = new RenewObject();
			ro.playerColor = Integer.parseInt(matcNA.group(1));
			ro.fenId = Integer.parseInt(matcNA.group(2));
			ro.catName = matcNA.group(3);
			cc.argument = ro;
			return cc;
		}
		
		matcM_3 = rspRenewThree.matcher(cmd);
		if(matcM_3.find()){
			cc.command = NetCommand.CMD_RENEW_RESP_THREE;
			return cc;
		}
		
		if (askGiveup.matcher(cmd).find()) {
			cc.command = NetCommand.CMD_GIVE_UP;
			return cc;
		}
		if (askDraw.matcher(cmd).find()) {
			cc.command = NetCommand.CMD_DRAW;
			return cc;
		}
		if (sendReady.matcher(cmd).find()) {
			cc.command = NetCommand.CMD_READY;
			return cc;
		}
		if (sendExit.matcher(cmd).find()) {
			cc.command = NetCommand.CMD_EXIT;
			return cc;
		}
		
		typing = typingMessage.matcher(cmd);
		if(typing.find()){
			cc.command = NetCommand.CMD_TYPING_MSG;
			cc.argument = typing.group(1).equals("1"); 
			return cc;
		}
		
		mstart = askStart.matcher(cmd);
		if (mstart.find()) {
			cc.command = NetCommand.CMD_START;
			StartGame sg = new StartGame();
			sg.playerColor = Integer.parseInt(mstart.group(1));
			sg.time = Long.parseLong(mstart.group(2));
			sg.fenId = Integer.parseInt(mstart.group(3));
			cc.argument = sg;
			return cc;
		}
		
		matcR = askRenew.matcher(cmd);
		if (matcR.find()) {
			cc.command = NetCommand.CMD_RENEW;
			// Integer 0 or 1: the color the requester wants to play.
			cc.argument = Integer.parseInt(matcR.group(1));
			return cc;
		}
		
		matcA = askSyncName.matcher(cmd);
		if(matcA.find()){
			cc.command = NetCommand.CMD_SYNC_NAME;
			cc.argument = matcA.group(1);
			return cc;
		}

		msgMatcher = sendMessage.matcher(cmd);
		if(msgMatcher.find()){
			cc.command = NetCommand.CMD_SEND_MSG;
			cc.argument = msgMatcher.group(1) ;
			return cc;
		}
		
		askSyncTimeStartReceived = askSyncTimeStart.matcher(cmd);
		if (askSyncTimeStartReceived.find()){
			cc.command = NetCommand.CMD_SYNC_TIME_START;
			try{
				// A digit run too large for an int throws NumberFormatException, which is caught
				// here and leaves the argument null.
				cc.argument = Integer.parseInt(askSyncTimeStartReceived.group(1));
			}catch(Exception e){
				e.printStackTrace();
			}
			return cc;
		}
		
		ts = askSyncTime.matcher(cmd);
		if (ts.find()){
			cc.command = NetCommand.CMD_ASK_SYNC_TIME;
			try{
				cc.argument = Integer.parseInt(ts.group(1));
			}catch(Exception e){
				e.printStackTrace();
			}
			return cc;
		}
		
		ssyncT = rspSyncTime.matcher(cmd);
		if (ssyncT.find()){
			cc.command = NetCommand.CMD_RSP_SYNC_TIME;
			try{
				// Any value above 0, such as the 1 that rspTime(true) sends, gives true.
				cc.argument = Integer.parseInt(ssyncT.group(1)) > 0;
			}catch(Exception e){
				e.printStackTrace();
			}
			return cc;
		}

		gameover = askGameOver.matcher(cmd);
		if(gameover.find()){
			cc.command = NetCommand.CMD_GAME_OVER;
			return cc;
		}
		
		matcU_ = rspUndo.matcher(cmd);
		if (matcU_.find()) {
			cc.command = NetCommand.CMD_UNDO_RESP;
			cc.argument = Boolean.parseBoolean(matcU_.group(1));
			return cc;
		} 
		
		matcR_ = rspRenew.matcher(cmd);
		if (matcR_.find()) {
			cc.command = NetCommand.CMD_RENEW_RESP;
			cc.argument = Boolean.parseBoolean(matcR_.group(1));
			return cc;
		} 
		
		matcR2_ = rspRenewTwo.matcher(cmd);
		if (matcR2_.find()) {
			cc.command = NetCommand.CMD_RENEW_RESP_TWO;
			cc.argument = Boolean.parseBoolean(matcR2_.group(1));
			return cc;
		} 
		
		matcD_ = rspDraw.matcher(cmd);
		if (matcD_.find()) {
			cc.command =  NetCommand.CMD_DRAW_RESP;
			cc.argument = Boolean.parseBoolean(matcD_.group(1));
			return cc;
		}
		
		// No pattern was found: the result is CMD_UNKNOW with a null argument, and
		// receiverMessage's default branch does nothing with it.
		return cc;
	}
	/**
	 * Decodes with the platform default charset, which on Android is UTF-8, the same charset that
	 * sendToPartner encodes with.
	 */
	private static NetCommand parseCommand(byte[] cmd){
		return parseCommand(new String(cmd));
	}
	
	/**
	 * Rotates a received move half a turn, mapping x to 8-x and y to 9-y. For example, a move from
	 * 4,2 to 1,0 becomes a move from 4,7 to 7,9.
	 */
	private static void rotateMove(MoveInfo move) {
		move.fromX = 8 - move.fromX;
		move.fromY = 9 - move.fromY;
		
		move.toX = 8 - move.toX;
		move.toY = 9 - move.toY;
	}

	
	
	@Override
	public void syncPlayerInfo() {
		postPlayerInfo(playerName, partnerName, getPlayer());
	}
	
	/**
	 * Drops the message silently when no send listener is set. UTF-8 is required on every Java
	 * platform, so the catch is not expected to run.
	 */
	private void sendToPartner(String msg){
		if(sendMessageListener != null){
			try {
				Log.i("ChineseChess Send: ", msg);
				sendMessageListener.sendMessage(msg.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public synchronized boolean move(int fromX, int fromY, int toX,
			int toY) {
		
		// Rejects the move when it is not this side's turn; nothing is sent in that case.
		if(getCurrentDirection() != playerColor){
			return false;
		}
		
		// The engine checks the move first, so only moves it accepts reach the partner.
		boolean isSuccess = super.move(fromX, fromY, toX, toY);

		if(!isSuccess){
			postGameMessage("\ufffd\ufffd\ufffd\ufffd\u07f7\ufffd\ufffd\ufffd\u032b\ufffd\ufffd\u0176\ufffd\ufffd", 1);
		}else{
            if (CTOnStateListener != null) {
                CTOnStateListener.onMoved();
            }
			postPlayerInfo(playerName, partnerName, getPlayer());
			// Sends the move in local coordinates; the receiver rotates it with rotateMove.
			sendToPartner(String.format(Locale.US, "ask:move:%1$d%2$d%3$d%4$d\n", fromX, fromY, toX, toY));
			beginResponse();
		}
		
		
		return isSuccess;
	}

	@Override
	public void giveUp() {
		postGameMessage("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", 2);
		sendToPartner("ask:giveup\n");
	}
	
	@Override
	public void responseAskUndo(boolean isAccept) {
		// The undo runs only if the request was accepted and the engine's current player equals
		// this side's color.
		if(isAccept && playerColor == getPlayer()){
			undo();
			postEndUndo(true);
		}else{
			postEndUndo(false);
		}
		
		// The reply carries isAccept even when the local undo was skipped.
		sendToPartner(String.format("rsp:undo:%1$s\n", Boolean.toString(isAccept)));
	}

	@Override
	public void responseAskRenew(boolean isAccept) {
		
		if (isAccept) {
			// The position id of the request: the current one for renew, the chosen one for
			// renewthree.
			fen_id = temp_fen_id;
			// Takes the color opposite to the one the partner asked for. For example, if the
			// partner asked for 0, this side plays 1.
			playerColor = 1 - tempPlayerColor;
			startNetGame(playerColor);
			postEndRenew(true);
			postPlayerInfo(playerName, partnerName, getPlayer());
			postGameMessage("", 0);
		}
		
		// Replies whether or not the request was accepted; the partner handles the reply as
		// CMD_RENEW_RESP.
		sendToPartner(String.format("rsp:renew:%1$s\n", Boolean.toString(isAccept)));
	}
	
	@Override
	public void responseAskRenewTwo(boolean isAccept,int fenId) {
		
		if (isAccept) {
			// The position comes from the caller rather than from temp_fen_id; the reply uses the
			// same rsp:renew form as responseAskRenew.
			fen_id = fenId;
			playerColor = 1 - tempPlayerColor;
			startNetGame(playerColor);
			postEndRenew(true);
			postPlayerInfo(playerName, partnerName, getPlayer());
			postGameMessage("", 0);
		}
		
		sendToPartner(String.format("rsp:renew:%1$s\n", Boolean.toString(isAccept)));
	}
	
	
	/**
	 * Builds the board from fen_id, not from any argument. The parsed board must be at least 10
	 * rows by 9 columns, as indexed below.
	 */
	private void startNetGame(int playerColor){
		String fen = ChessApplication.getFenById(fen_id);
		FenUtils fu = new FenUtils();
		byte[][] board = fu.parserFen(fen);
        if (playerColor == 1) {
            // mirror the board horizontally for the second player
            byte[][] mirrored = new byte[10][9];
            for (int x = 0; x < 10; x++) {
                for (int y = 0; y < 9; y++) {
                    mirrored[x][y] = 0;
                }
            }
            // Only positive cells are copied, so every other cell stays 0. For example,
            // board[0][1] lands at mirrored[0][7].
            for (int x = 0; x < 10; x++) {
                for (int y = 0; y < 9; y++) {
                    if (board[x][y] > 0) {
                        mirrored[x][8 - y] = board[x][y];
                    }
                }
            }
            startGame(playerColor, mirrored);
        } else {
            startGame(playerColor, board);
        }
	}

	@Override
	public void responseAskDraw(boolean isAccept) {
		if(isAccept){
			// On acceptance the game ends here before the reply goes out; on refusal only the
			// reply is sent.
			postGameOver();
			postGameMessage("\ufffd\ufffd\ufffd\u58e1", 2);
            if (CTOnStateListener != null) {
                CTOnStateListener.onDrawed(true);
            }
			postEndDrawTwo(true);
		}
		sendToPartner(String.format("rsp:draw:%1$s\n", Boolean.toString(isAccept)));
	}
	
	@Override
	public void beginResponse(){
		if(getPlayer() == getDirection()){
			postGameMessage("\ufffd\u0234\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...", 0);
		}else{
            postGameMessage("\ufffd\u0234\ufffd\ufffd\u0537\ufffd\ufffd\ufffd\ufffd\ufffd...", 0);
		}
	}


	@Override
	public void beginUndo() {
		postGameMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u58ec\ufffd\u0234\ufffd\ufffd\u0537\ufffd\u0237\ufffd\ufffd...", 0);
		sendToPartner(String.format("ask:undo\n"));
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void beginRenew() {
		// Remembered so that an accepted renew response can restore fen_id and the color from them.
		temp_fen_id = fen_id;
		tempPlayerColor = playerColor;
		postGameMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bf\ufffd\u02bc\ufffd\ufffd\ufffd\u0234\ufffd\ufffd\u0537\ufffd\u0237\ufffd\ufffd...", 0);
		// Sends this side's own color, so on acceptance this side keeps that color and the partner
		// takes the other.
		sendToPartner(String.format(Locale.US, "ask:renew:%1$d\n",playerColor));
	}
	
	@Override
	public void beginRenewTwo(boolean flag) {
		temp_fen_id = fen_id;
		postGameMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bf\ufffd\u02bc\ufffd\ufffd\ufffd\u0234\ufffd\ufffd\u0537\ufffd\u0237\ufffd\ufffd...", 0);
		// Keeps the current position. flag true asks for color 0 and false asks for color 1, both
		// sent in the plain ask:renew form.
		if(flag){
			tempPlayerColor = 0;
		}else{
			tempPlayerColor = 1;
		}
		sendToPartner(String.format(Locale.US, "ask:renew:%1$d\n",tempPlayerColor));
	}
	
	@Override
	public void beginRenewThree(boolean flag, String catName, int fenId) {
		this.temp_fen_id = fenId;
		postGameMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bf\ufffd\u02bc\ufffd\ufffd\ufffd\u0234\ufffd\ufffd\u0537\ufffd\u0237\ufffd\ufffd...", 0);
		if(flag){
			tempPlayerColor = 0;
		}else{
			tempPlayerColor = 1;
		}
		// For example, color 0, position 12 and name "x" are sent as "ask:renewthree:0.12.x". The
		// receiver's pattern matches only when catName contains no dot.
		sendToPartner(String.format(Locale.US, "ask:renewthree:%1$d.%2$d.%3$s\n",tempPlayerColor,temp_fen_id,catName));
	}
	
	@Override
	public void beginRenewThree() {
		// Restarts at once with the current color and position, then answers rsp:renewtwo:true.
		// The partner handles that answer as CMD_RENEW_RESP_TWO and restarts with its own current
		// color, so no colors change.
		startNetGame(playerColor);
		postEndRenew(true);
		postPlayerInfo(playerName, partnerName, getPlayer());
		postGameMessage("", 0);
		sendToPartner(String.format("rsp:renewtwo:%1$s\n", Boolean.toString(true)));
	}

	@Override
	public void beginDraw() {
		postGameMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u58ec\ufffd\u0234\ufffd\ufffd\u0537\ufffd\u0237\ufffd\ufffd...", 0);
		sendToPartner(String.format("ask:draw\n"));
	}
	
	@SuppressLint("DefaultLocale")
	public void sendTimeStart(int time){
		sendToPartner(String.format(Locale.US, "ask:timestart:%1$d\n", time));
	}
	
	@SuppressLint("DefaultLocale")
	public void sendTime(int time){
		sendToPartner(String.format(Locale.US, "ask:time:%1$d\n", time));
	}
	
	@SuppressLint("DefaultLocale")
	public void rspTime(boolean accept){
		sendToPartner(String.format(Locale.US, "rsp:time:%1$d\n", accept ? 1 : 0));
	}
	
	public void sendGameOver(){
		// The partner sets game state 4 if it plays color 1, and 3 otherwise.
		sendToPartner(String.format("ask:gameover\n"));
	}
	
	public void sendMessage(String message) {
		// Only text up to the first line break reaches the partner, because the "." in the sendmsg
		// pattern does not match a newline.
		sendToPartner(String.format("sendmsg:%s\n", message));
	}
	/**
	 * Sent in the timestart form, which the receiver hands to onDeltaTimeChange.
	 */
	public void sendTimeDelta(int delta) {
		sendToPartner(String.format(Locale.US, "ask:timestart:%d\n", delta));
	}
	
	public void sendTyping(boolean typing){
		sendToPartner(String.format(Locale.US, "typing:%d\n", typing ? 1 : 0));
	}
	public void sendReady(){
		sendToPartner("sendready\n");
	}
	public void sendExit(){
		sendToPartner("sendexit\n");
	}
	
	
	/**
	 * Handles one command per call: it parses the bytes and then dispatches on the command code.
	 */
	public void receiverMessage(byte[] command) {
		NetCommand cc = parseCommand(command);
		if(cc == null) return;
		
		switch (cc.command) {
		case NetCommand.CMD_ASK_SYNC_TIME:
			postUpdateTime((Integer)cc.argument);
			break;
		case NetCommand.CMD_UNDO:
			postAskUndo();
			break;
		case NetCommand.CMD_RENEW:
			// Stores the color the partner asked for, which responseAskRenew later inverts, and
			// the position to start from, here the current one.
			tempPlayerColor = (Integer)cc.argument;
			temp_fen_id = fen_id;
			// Passes true when the partner asked for color 0.
			postAskRenewTwo(tempPlayerColor == 0);
			break;
		case NetCommand.CMD_RENEW_THREE:
			// As CMD_RENEW, but the new game starts from the position the partner chose.
			tempPlayerColor = ((RenewObject)cc.argument).playerColor;
			temp_fen_id = ((RenewObject)cc.argument).fenId;
			postAskRenewTwo(tempPlayerColor == 0);
			break;
		case NetCommand.CMD_DRAW:
			postAskDraw();
			postReady();
			break;
		case NetCommand.CMD_GIVE_UP:
			postGameMessage("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0537\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", 2);
			break;
		case NetCommand.CMD_SYNC_NAME:
			partnerName =  (String) cc.argument;
			postPlayerInfo(playerName, partnerName, getPlayer());
			break;
		case NetCommand.CMD_UNDO_RESP:
			// The partner accepted this side's undo request; the undo runs here only when the
			// current player differs from playerColor.
			if ((Boolean)cc.argument) {
				if(playerColor != getPlayer()){
					undo();
					postGameMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd\ufffd\u58e1", 1);
					postEndUndo(true);
				} else {
					postEndUndo(false);
				}
			} else {
				postEndUndo(false);
				postGameMessage("", 0);
			}
			break;
		case NetCommand.CMD_RENEW_RESP:
			if ((Boolean)cc.argument) {
				// Requester side: takes the color it asked for, which is the opposite of the one
				// the partner took in responseAskRenew. For example, if this side asked for 0, the
				// partner became 1 and this side now plays 0.
				fen_id = temp_fen_id;
				playerColor = tempPlayerColor;
				startNetGame(playerColor);
				postEndRenew(true);
			} else {
				postEndRenew(false);
			}
			break;
		case NetCommand.CMD_SYNC_TIME_START:
			if(CTOnStateListener != null){
				CTOnStateListener.onDeltaTimeChange((Integer)cc.argument);
			}
			break;
		case NetCommand.CMD_RSP_SYNC_TIME:
			break;
		case NetCommand.CMD_DRAW_RESP:
			if ((Boolean)cc.argument) {
				postEndDrawTwo(true);
				postGameMessage("\ufffd\ufffd\ufffd\u58e1", 2);
                if (CTOnStateListener != null) {
                    CTOnStateListener.onDrawed(true);
                }
			}else{
				postEndDrawTwo(false);
                if (CTOnStateListener != null) {
                    CTOnStateListener.onDrawed(false);
                }
			}
			break;
		case NetCommand.CMD_RENEW_RESP_TWO:
			// Reply to beginRenewThree(): restarts with the current color and position id.
			if ((Boolean)cc.argument) {
				startNetGame(playerColor);
				postEndRenew(true);
			} else {
				postEndRenew(false);
			}
			break;
		case NetCommand.CMD_MOVE:
			MoveInfo m = (MoveInfo) cc.argument;
			rotateMove(m);
			// Calls super.move directly, which skips this class's turn check and its send back to
			// the partner.
			boolean success = super.move(m.fromX, m.fromY, m.toX, m.toY);
			postEndResponse(success);
			postGameMessage("", 0);
            if (CTOnStateListener != null) {
                CTOnStateListener.receiveMoved();
            }
			break;
		case NetCommand.CMD_GAME_OVER:
			setStateGame(playerColor == 1 ? 4 : 3);
			break;
		case NetCommand.CMD_SEND_MSG:
			if(onMessageReceiver != null)
				onMessageReceiver.onMessageReceiver((String) cc.argument);
			break;	
			
		case NetCommand.CMD_TYPING_MSG:
			if(onMessageReceiver != null)
				onMessageReceiver.onTyping((Boolean)cc.argument);
			break;
			
		case NetCommand.CMD_READY:
		case NetCommand.CMD_EXIT:
			if(cc.command == NetCommand.CMD_EXIT)
				postExit();
			else
				postReady();
			break;
		
		case NetCommand.CMD_START:
			StartGame sg = (StartGame) cc.argument;
			// both sides picked the same color: earlier time, then name hash decides
			if(sg.playerColor == playerColor){
				if(time < sg.time){
					playerColor = 0;
				}
				else if(time > sg.time){
					playerColor = 1;
				}
				else{
					// The partner makes the same comparison with the names swapped, so the two
					// sides get different colors whenever the hashes differ.
					if(partnerName.hashCode() < playerName.hashCode()){
						playerColor = 0;
					}else{
						playerColor = 1;
					}
				}
			}
			if(playerColor == 0 && CTOnStateListener != null){
				CTOnStateListener.onFirstStart(true);
				if(firstStart){
					firstStart = false;
					CTOnStateListener.onShowTime();
				}
			}else if(CTOnStateListener != null){
				CTOnStateListener.onFirstStart(false);
			}
			
			if(playerColor == 1){
				// The color-1 side adopts the sender's position id, so both boards start from the
				// color-0 side's fen_id.
				fen_id = sg.fenId;
			}
			
			startNetGame(playerColor);
			
			postSync();
			
			break;

		default:
			break;
		}
	}
	@Override
	public void responseAskTime(boolean isAccept) {
		// Replies with rsp:time 1 or 0 through rspTime.
		rspTime(isAccept);
	}

	@Override
	public int getVaildAction() {
		return 31;
	}
}
