/*
 * Plays a two-player board game against a remote partner over a text protocol. Local rule checks
 * and board state stay in the Engine base class. The begin, response and send methods build
 * newline-terminated commands and pass them as UTF-8 bytes to the send listener. Incoming bytes go
 * to receiverMessage, which parses them into a NetCommand, updates the shared colour, names and
 * board, and reports through the base class's post methods and the optional listeners. Colours are
 * agreed by exchanging ask:sync and then ask:start, and rematches by request/response pairs in
 * which tempPlayerColor carries the proposed colour between calls.
 */
package com.telvivo.chess;

import android.annotation.SuppressLint;
import android.util.Log;

import com.brasatia.chinesechess.interfaces.OnMessageReceiver;
import com.brasatia.chinesechess.interfaces.OnSendMessageListener;
import com.brasatia.chinesechess.interfaces.OnStateListener;
import com.brasatia.chinesechess.objects.StartGame;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class NetEngine extends Engine implements IEngine {
    /**
     * Incoming requests from the partner. Every pattern needs the trailing newline, so a line cut
     * off before its newline is not recognised. A move carries exactly four single digits: from
     * column, from row, to column, to row.
     */
    static final Pattern askMove = Pattern.compile("ask:move:([0-9])([0-9])([0-9])([0-9])\\n");
    static final Pattern askUndo = Pattern.compile("ask:undo\\n");
    static final Pattern askDraw = Pattern.compile("ask:draw\\n");
    static final Pattern askGiveup = Pattern.compile("ask:giveup\\n");
    static final Pattern askRenew = Pattern.compile("ask:renew:(0|1)\\n");
    static final Pattern askRenewTwo = Pattern.compile("ask:renewtwo:(0|1)\\n");
    static final Pattern askSyncName = Pattern.compile("ask:sync:(.+)\\n");

    /**
     * Answers to this side's own requests, each carrying the partner's true/false choice.
     */
    static final Pattern rspUndo = Pattern.compile("rsp:undo:(true|false)\\n");
    static final Pattern rspRenew = Pattern.compile("rsp:renew:(true|false)\\n");
    static final Pattern rspRenewTwo = Pattern.compile("rsp:renewtwo:(true|false)\\n");
    static final Pattern rspDraw = Pattern.compile("rsp:draw:(true|false)\\n");

    /**
     * The start line carries the sender's colour (0 or 1), one separator character and the
     * sender's time value, which is used to break colour ties.
     */
    static final Pattern askStart = Pattern.compile("ask:start:(0|1).([0-9]+)\\n");
    static final Pattern askSyncTime = Pattern.compile("ask:time:([0-9]+)\\n");
    static final Pattern askGameOver = Pattern.compile("ask:gameover\\n");

    /**
     * Chat and presence commands, which never touch the board.
     */
    static final Pattern sendMessage = Pattern.compile("sendmsg:(.+)\\n");
    static final Pattern sendReady = Pattern.compile("sendready\\n");
    static final Pattern sendExit = Pattern.compile("sendexit\\n");
    static final Pattern typingMessage = Pattern.compile("typing:(0|1)\\n");
    static final Pattern sendSyncTimeDelta = Pattern.compile("sendtimedelta:([0-9]+)\\n");

    /**
     * Holds one parsed protocol line as a command code plus an argument whose type depends on the
     * code: MoveInfo, StartGame, Integer, Boolean or String, or null when the command has no
     * argument.
     */
    static class NetCommand {
        public static final int CMD_UNKNOW = 0;
        public static final int CMD_START = 1;
        public static final int CMD_MOVE = 2;
        public static final int CMD_UNDO = 3;
        public static final int CMD_RENEW = 4;
        public static final int CMD_GIVE_UP = 5;
        public static final int CMD_SYNC_NAME = 6;
        public static final int CMD_DRAW = 7;
        public static final int CMD_SYNC_TIME = 8;
        public static final int CMD_GAME_OVER = 9;
        public static final int CMD_SEND_MSG = 10;
        public static final int CMD_TYPING_MSG = 11;
        public static final int CMD_TIME_DELTA = 12;
        public static final int CMD_READY = 13;
        public static final int CMD_EXIT = 14;
        public static final int CMD_RENEW_RESP_TWO = 15;


        /**
         * Each response code is its request code plus 256, for example undo 3 becomes 259 and draw
         * 7 becomes 263.
         */
        public static final int CMD_UNDO_RESP = 259;
        public static final int CMD_RENEW_RESP = 260;
        public static final int CMD_DRAW_RESP = 263;

        public int command = CMD_UNKNOW;
        public Object argument = null;
    }

    /**
     * The partner's name stays null until an ask:sync line arrives.
     */
    private String playerName;
    private String partnerName;
    /**
     * Used only to settle the start-time colour tie-break against the partner's value.
     */
    private long time;

    private OnSendMessageListener sendMessageListener;
    private OnStateListener onStateListener;
    private OnMessageReceiver onMessageReceiver;

    private boolean isServer = false;
    /**
     * The colour proposed in a rematch request. It is set when this side asks or when the
     * partner's ask:renew arrives, and it is read when the response comes back.
     */
    private int tempPlayerColor = 0;
    /**
     * Stays at 0 for a client until a start line or a rematch sets it. Local moves are allowed
     * only while it equals the current direction.
     */
    public int playerColor;
    /**
     * Makes onShowTime fire only on the first start that gives this side colour 0. synBeginPlayer
     * can reset it.
     */
    private boolean firstStart = true;

    /**
     * This constructor marks the engine as the server side and fixes the colour up front. The time
     * is sent with the start request and breaks a colour tie.
     */
    public NetEngine(String playerName, int playerColor, long time) {
        this.playerName = playerName;
        this.playerColor = playerColor;
        this.time = time;

        isServer = true;
    }

    /**
     * Client-side engine. The colour is not given here and is settled later by the ask:start
     * exchange.
     */
    public NetEngine(String playerName, long time) {
        this.playerName = playerName;
        this.time = time;

        isServer = false;
    }

    public void setOnSendMessageListener(OnSendMessageListener sendMessageListener) {
        this.sendMessageListener = sendMessageListener;
    }

    public void setOnStateListener(OnStateListener onStateListener) {
        this.onStateListener = onStateListener;
    }

    public void setOnMessageReceiver(OnMessageReceiver onMessageReceiver) {
        this.onMessageReceiver = onMessageReceiver;
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
    }

    /**
     * The name must go before the start line, because the partner's tie-break on an equal time
     * reads partnerName. That field is null until the sync line has been handled.
     */
    public void synBeginPlayer(boolean isFirst) {
        sendToPartner(String.format("ask:sync:%1$s\n", playerName));
        sendToPartner(String.format(Locale.US, "ask:start:%1$d.%2$d\n", playerColor, time));
        firstStart = isFirst;
    }

    public boolean isServer() {
        return isServer;
    }

    /**
     * Tries the patterns in this fixed order with find(), which matches anywhere in the text. The
     * first pattern that occurs decides the command, and text that matches none comes back as
     * CMD_UNKNOW with a null argument. Each call logs the raw text.
     */
    private static NetCommand parseCommand(String str) {
        Log.i("ChineseChess", str);
        Matcher matcher;
        NetCommand cmd = new NetCommand();
        cmd.command = NetCommand.CMD_UNKNOW;

        // Example: "ask:move:0001\n" yields fromX 0, fromY 0, toX 0, toY 1 in the sender's
        // coordinates. The receiver rotates them later.
        matcher = askMove.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_MOVE;

            MoveInfo ci = new MoveInfo();
            ci.fromX = Integer.parseInt(matcher.group(1));
            ci.fromY = Integer.parseInt(matcher.group(2));
            ci.toX = Integer.parseInt(matcher.group(3));
            ci.toY = Integer.parseInt(matcher.group(4));

            cmd.argument = ci;
            return cmd;
        }

        matcher = askUndo.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_UNDO;
            return cmd;
        }

        matcher = sendSyncTimeDelta.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_TIME_DELTA;
            cmd.argument = Integer.parseInt(matcher.group(1));
            return cmd;
        }

        matcher = askGiveup.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_GIVE_UP;
            return cmd;
        }

        matcher = askDraw.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_DRAW;
            return cmd;
        }

        matcher = sendReady.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_READY;
            return cmd;
        }

        matcher = sendExit.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_EXIT;
            return cmd;
        }

        matcher = typingMessage.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_TYPING_MSG;
            cmd.argument = Integer.parseInt(matcher.group(1)) == 1;
            return cmd;
        }

        // Example: "ask:start:1.1500\n" yields playerColor 1 and time 1500.
        matcher = askStart.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_START;

            StartGame start = new StartGame();
            start.playerColor = Integer.parseInt(matcher.group(1));
            start.time = Long.parseLong(matcher.group(2));

            cmd.argument = start;
            return cmd;
        }

        matcher = askRenew.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_RENEW;
            cmd.argument = Integer.parseInt(matcher.group(1));
            return cmd;
        }

        matcher = askSyncName.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_SYNC_NAME;
            cmd.argument = matcher.group(1);
            return cmd;
        }

        matcher = sendMessage.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_SEND_MSG;
            cmd.argument = matcher.group(1);
            return cmd;
        }

        // A digit run too large for an int makes parseInt throw. The exception is printed and the
        // command is still returned as CMD_SYNC_TIME, with a null argument.
        matcher = askSyncTime.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_SYNC_TIME;
            try {
                cmd.argument = Integer.parseInt(matcher.group(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cmd;
        }

        matcher = askGameOver.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_GAME_OVER;
            return cmd;
        }

        matcher = rspUndo.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_UNDO_RESP;
            cmd.argument = Boolean.parseBoolean(matcher.group(1));
            return cmd;
        }

        matcher = rspRenew.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_RENEW_RESP;
            cmd.argument = Boolean.parseBoolean(matcher.group(1));
            return cmd;
        }

        matcher = rspRenewTwo.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_RENEW_RESP_TWO;
            cmd.argument = Boolean.parseBoolean(matcher.group(1));
            return cmd;
        }

        matcher = rspDraw.matcher(str);
        if (matcher.find()) {
            cmd.command = NetCommand.CMD_DRAW_RESP;
            cmd.argument = Boolean.parseBoolean(matcher.group(1));
            return cmd;
        }

        return cmd;
    }

    /**
     * Decodes with the platform default charset, which is UTF-8 on Android and matches the
     * encoding used by sendToPartner.
     */
    private static NetCommand parseCommand(byte[] bytes) {
        return parseCommand(new String(bytes));
    }


    // Mirrors the partner's move onto this side of the board
    private static void rotateMove(MoveInfo ci) {
        // Turns the board 180 degrees on a 9-by-10 grid, so (0,0) becomes (8,9) and (3,2) becomes
        // (5,7). Applying it twice restores the original move.
        ci.fromX = 8 - ci.fromX;
        ci.fromY = 9 - ci.fromY;
        ci.toX = 8 - ci.toX;
        ci.toY = 9 - ci.toY;
    }

    @Override
    public void syncPlayerInfo() {
        postPlayerInfo(playerName, partnerName, getPlayer());
    }

    /**
     * With no send listener set, the command is dropped silently after nothing is logged.
     */
    private void sendToPartner(String str) {
        if (sendMessageListener != null) {
            try {
                Log.i("ChineseChess Send: ", str);
                byte[] bytes = str.getBytes("UTF-8");
                sendMessageListener.sendMessage(bytes);
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only a move made while the current direction equals this side's colour is checked and sent.
     * Otherwise it returns false with no message.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public synchronized boolean move(int fromX, int fromY, int toX, int toY) {
        if (getCurrentDirection() != playerColor) {
            return false;
        }

        boolean valid = super.move(fromX, fromY, toX, toY);
        if (!valid) {
            postGameMessage("\ufffd\ufffd\ufffd\ufffd\u07f7\ufffd\ufffd\ufffd\u032b\ufffd\ufffd\u0176\ufffd\ufffd", 1);
        } else {
            if (onStateListener != null)
                onStateListener.onMoved();

            postPlayerInfo(playerName, partnerName, getPlayer());
            // Coordinates are sent unrotated, and the partner's receiverMessage turns them into
            // its own view.
            sendToPartner(String.format(Locale.US, "ask:move:%1$d%2$d%3$d%4$d\n", fromX, fromY, toX, toY));

            // Posts the waiting message for whichever side must move next now that the move has
            // been applied.
            beginResponse();
        }

        return valid;
    }

    @Override
    public void giveUp() {
        postGameMessage("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", 2);
        sendToPartner("ask:giveup\n");
    }

    /**
     * The undo is applied locally only when accepted and playerColor equals getPlayer(). The
     * partner's CMD_UNDO_RESP handler undoes under the opposite test. The choice is sent in every
     * case.
     */
    @Override
    public void responseAskUndo(boolean choice) {
        if (choice && playerColor == getPlayer()) {
            undo();
            postEndUndo(true);
        } else {
            postEndUndo(false);
        }
        sendToPartner(String.format("rsp:undo:%1$s\n", Boolean.toString(choice)));
    }

    @Override
    public void responseAskRenew(boolean choice) {
        // The response is sent whether or not the request was accepted, and before the restart,
        // whose new engine (onRenew) sends its start that the partner must read after this.
        sendToPartner(String.format("rsp:renew:%1$s\n", Boolean.toString(choice)));
        if (choice) {
            // The partner's request carried the colour it wants to keep (stored by CMD_RENEW), so
            // this side takes the other one. For example, a request for 0 makes this side 1.
            playerColor = 1 - tempPlayerColor;

            startGame(playerColor);
            postEndRenew(true);
            postPlayerInfo(playerName, partnerName, getPlayer());
            postGameMessage("", 0);
        }
    }

    /**
     * On acceptance this side ends the game before replying. The requester finishes its draw when
     * it reads the rsp:draw line.
     */
    @Override
    public void responseAskDraw(boolean choice) {
        if (choice) {
            postGameOver();
            postGameMessage("\ufffd\ufffd\ufffd\u58e1", 2);
            if (onStateListener != null) {
                onStateListener.onDrawed(true);
            }
            postEndDrawTwo(true);
        }
        sendToPartner(String.format("rsp:draw:%1$s\n", Boolean.toString(choice)));
    }

    /**
     * Picks between two waiting messages by comparing getPlayer() with getDirection().
     */
    @Override
    public void beginResponse() {
        if (getPlayer() == getDirection())
            postGameMessage("\ufffd\u0234\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...", 0);
        else
            postGameMessage("\ufffd\u0234\ufffd\ufffd\u0537\ufffd\ufffd\ufffd\ufffd\ufffd...", 0);
    }

    @Override
    public void beginUndo() {
        postGameMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u58ec\ufffd\u0234\ufffd\ufffd\u0537\ufffd\u0237\ufffd\ufffd...", 0);
        sendToPartner(String.format("ask:undo\n"));
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void beginRenew() {
        postGameMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bf\ufffd\u02bc\ufffd\ufffd\ufffd\u0234\ufffd\ufffd\u0537\ufffd\u0237\ufffd\ufffd...", 0);
        // Kept so that CMD_RENEW_RESP can adopt the colour this side asked to keep if the partner
        // accepts.
        tempPlayerColor = playerColor;
        sendToPartner(String.format(Locale.US, "ask:renew:%1$d\n", playerColor));
    }

    /**
     * Red maps to colour 0 and anything else to 1. The partner reads this as an ordinary ask:renew
     * request.
     */
    @Override
    public void beginRenewTwo(boolean isRed) {
        postGameMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bf\ufffd\u02bc\ufffd\ufffd\ufffd\u0234\ufffd\ufffd\u0537\ufffd\u0237\ufffd\ufffd...", 0);
        if (isRed) {
            tempPlayerColor = 0;
        } else {
            tempPlayerColor = 1;
        }
        sendToPartner(String.format(Locale.US, "ask:renew:%1$d\n", tempPlayerColor));
    }

    /**
     * Confirms with rsp:renewtwo:true and restarts with the current colour. The partner's
     * CMD_RENEW_RESP_TWO handler restarts with its own current colour.
     */
    @Override
    public void beginRenewThree() {
        sendToPartner(String.format("rsp:renewtwo:%1$s\n", Boolean.toString(true)));
        startGame(playerColor);
        postEndRenew(true);
        postPlayerInfo(playerName, partnerName, getPlayer());
        postGameMessage("", 0);
    }

    @Override
    public void beginDraw() {
        postGameMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u58ec\ufffd\u0234\ufffd\ufffd\u0537\ufffd\u0237\ufffd\ufffd...", 0);
        sendToPartner(String.format("ask:draw\n"));
    }

    /**
     * Values are formatted as plain decimal and read back as int on the other side.
     */
    @SuppressLint("DefaultLocale")
    public void sendTime(int time) {
        sendToPartner(String.format(Locale.US, "ask:time:%1$d\n", time));
    }

    public void sendGameOver() {
        sendToPartner(String.format("ask:gameover\n"));
    }

    /**
     * The receiving pattern's .+ stops at a line break, so only the first line of a multi-line
     * message is captured.
     */
    public void sendMessage(String message) {
        sendToPartner(String.format("sendmsg:%s\n", message));
    }

    public void sendTimeDelta(int delta) {
        sendToPartner(String.format(Locale.US, "sendtimedelta:%d\n", delta));
    }

    public void sendTyping(boolean isTyping) {
        sendToPartner(String.format(Locale.US, "typing:%d\n", isTyping ? 1 : 0));
    }

    public void sendReady() {
        sendToPartner("sendready\n");
    }

    public void sendExit() {
        sendToPartner("sendexit\n");
    }

    /**
     * Parses one received line and applies it. Unrecognised lines fall through to the default case
     * and are ignored.
     */
    public void receiverMessage(byte[] message) {
        NetCommand msg = parseCommand(message);
        if (msg == null)
            return;

        switch (msg.command) {
            case NetCommand.CMD_MOVE:
                MoveInfo mi = (MoveInfo) msg.argument;
                // Converts the partner's coordinates into this side's view before the base class
                // checks the move. Example: "ask:move:0001\n" is applied as (8,9) to (8,8).
                rotateMove(mi);
                // This calls the base class directly, skipping this class's move override, so the
                // turn check and the echo back to the partner are not repeated for a received
                // move.
                boolean valid = super.move(mi.fromX, mi.fromY, mi.toX, mi.toY);
                postEndResponse(valid);
                postGameMessage("", 0);

                if (onStateListener != null)
                    onStateListener.receiveMoved();
                break;

            // Answer to beginRenewThree. Both sides restart with the colour they already hold.
            case NetCommand.CMD_RENEW_RESP_TWO:
                if ((Boolean) msg.argument) {
                    startGame(playerColor);
                    postEndRenew(true);
                } else {
                    postEndRenew(false);
                }

                break;

            case NetCommand.CMD_GIVE_UP:
                postGameMessage("\ufffd\ufffd\u03f7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0537\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", 2);
                break;

            case NetCommand.CMD_RENEW:
                // Stores the partner's requested colour so responseAskRenew can give this side the
                // other one. The prompt offers red when the partner asked for 0.
                tempPlayerColor = (Integer) msg.argument;
                postAskRenewTwo(tempPlayerColor == 0);
                break;

            case NetCommand.CMD_UNDO:
                postAskUndo();
                break;

            case NetCommand.CMD_DRAW:
                postAskDraw();
                break;

            case NetCommand.CMD_SYNC_NAME:
                partnerName = (String) msg.argument;
                postPlayerInfo(playerName, partnerName, getPlayer());
                break;

            case NetCommand.CMD_UNDO_RESP:
                if ((Boolean) msg.argument) {
                    // The undo is applied only when playerColor differs from getPlayer(), which is
                    // the opposite of the test the partner used in responseAskUndo.
                    if (playerColor != getPlayer()) {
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
                if ((Boolean) msg.argument) {
                    // The partner accepted, so this side takes the colour it proposed in
                    // beginRenew or beginRenewTwo.
                    playerColor = tempPlayerColor;
                    startGame(playerColor);
                    postEndRenew(true);
                } else {
                    postEndRenew(false);
                }
                break;

            case NetCommand.CMD_DRAW_RESP:
                if ((Boolean) msg.argument) {
                    postEndDrawTwo(true);
                    postGameMessage("\ufffd\ufffd\ufffd\u58e1", 2);
                    if (onStateListener != null)
                        onStateListener.onDrawed(true);
                } else {
                    postEndDrawTwo(false);

                    if (onStateListener != null)
                        onStateListener.onDrawed(false);
                }
                break;

            case NetCommand.CMD_SYNC_TIME:
                postUpdateTime((Integer) msg.argument);
                break;

            // The state chosen depends only on this side's colour: 4 for colour 1, otherwise 3.
            case NetCommand.CMD_GAME_OVER:
                setStateGame(playerColor == 1 ? 4 : 3);
                break;

            case NetCommand.CMD_START:
                StartGame start = (StartGame) msg.argument;
                // Only a clash needs resolving. If the colours already differ, each side keeps its
                // own.
                if (start.playerColor == playerColor) {
                    // The smaller time takes colour 0. Example: this side 100 and partner 200
                    // gives this side 0, and the partner, seeing 200 > 100, takes 1.
                    if (time < start.time) {
                        playerColor = 0;
                    } else if (time > start.time) {
                        playerColor = 1;
                    } else {
                        // With equal times the name hash codes decide, and each side compares them
                        // from its own point of view.
                        if (partnerName.hashCode() < playerName.hashCode()) {
                            playerColor = 0;
                        } else {
                            playerColor = 1;
                        }
                    }
                }

                // The first-start callback fires on every start, but onShowTime fires only once
                // while firstStart is still true.
                if (onStateListener != null) {
                    if (playerColor == 0) {
                        onStateListener.onFirstStart(true);
                        if (firstStart) {
                            firstStart = false;
                            onStateListener.onShowTime();
                        }
                    } else {
                        onStateListener.onFirstStart(false);
                    }
                }
                // Restarts the base-class board with the settled colour before asking the base
                // class to sync.
                startGame(playerColor);
                postSync();
                break;
            // Chat text and typing state go only to the message receiver, and are dropped when
            // none is set.
            case NetCommand.CMD_SEND_MSG:
                if (onMessageReceiver != null)
                    onMessageReceiver.onMessageReceiver((String) msg.argument);
                break;

            case NetCommand.CMD_TYPING_MSG:
                if (onMessageReceiver != null)
                    onMessageReceiver.onTyping((Boolean)msg.argument);
                break;

            // The delta reaches only the state listener and does not change engine state here.
            case NetCommand.CMD_TIME_DELTA:
                if (onStateListener != null)
                    onStateListener.onDeltaTimeChange((Integer) msg.argument);
                break;

            case NetCommand.CMD_READY:
                postReady();
                break;
            case NetCommand.CMD_EXIT:
                postExit();
                break;

            default:
                break;
        }
    }

    /**
     * Returns the same fixed value whatever the game state.
     */
    @Override
    public int getVaildAction() {
        return 31;
    }
}
