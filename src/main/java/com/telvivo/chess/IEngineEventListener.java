package com.telvivo.chess;

//引擎事件回调接口
interface IEngineEventListener {
	//同步比赛信息
	public void onSyncPlayerInfo(String strWhiteName,String strBlackName,int nMyColor);
	//走棋
	public void onMove(int dest);
	//认输
	public void onEndResponse(boolean yes);
	//对方请求认输
	public void onAskRenew();
	//请求悔棋
	public void onAskUndo();
	//请求和棋
	public void onAskDraw();
	//请求三次重复局面和棋
	public void onAskRenewThree(boolean bRenewForThree, int dest, String strMove);
	//请求两次重复局面和棋
	public void onAskRenewTwo(boolean bRenewForTwo);
	//请求超时
	public void onTimeChange(int time);
	//请求局时
	public void onTimeChangeStart(int time);
	//对方认输
	public void onEndRenew(boolean yes);
	//对方悔棋
	public void onEndUndo(boolean yes);
	//对方和棋
	public void onEndDraw(boolean yes);
	//两次重复局面和棋
	public void onEndDrawTwo(boolean yes);
	//对方离开房间
	public void onExit();
	//同步棋局数据
	public void onSyncGame();
	//有对手加入
	public void onReady();
	//收到一个对手
	public void onSelected();
	//游戏信息
	public void onGameMessage(String msg,int opt);
	//开始和棋解析
	public void onDrawFinish();
	//同步结束和棋解析
	public void onGameOver();
	//对方同意超时
	public void onEndRspTime(boolean yes);
}
