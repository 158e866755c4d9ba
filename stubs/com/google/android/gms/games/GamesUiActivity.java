// Stand-in for the Play Games screens (select opponents, waiting room, leaderboards, achievements):
// plain screens of one text line. Select answers at once with the extras its intent carries; the
// waiting room answers RESULT_OK once the in-process room is full and connected (cancelled if the
// room is gone, or on back); the lists show what was stored in memory.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import java.util.Map;

public class GamesUiActivity extends Activity {
	public static final String SELECT = "select", WAIT = "wait", LIST = "list", ROOM = "room";

	private final Handler handler = new Handler();
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			int state = RealTimeMultiplayer.waitState(getIntent().getStringExtra(ROOM),
					getIntent().getStringExtra("player"));
			if (state == 0) {
				handler.postDelayed(this, 200);
				return;
			}
			setResult(state > 0 ? RESULT_OK : RESULT_CANCELED);
			finish();
		}
	};

	public static Intent intent(GoogleApiClient client, String ui, String text) {
		return new Intent(client.context, GamesUiActivity.class).putExtra("ui", ui).putExtra("text", text)
				.putExtra("player", client.playerId);
	}

	/** One line per entry stored for this client's player. */
	public static String listOf(Map<String, Long> values, GoogleApiClient client) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Long> e : values.entrySet())
			if (e.getKey().startsWith(client.playerId + " "))
				sb.append(e.getKey().substring(client.playerId.length() + 1)).append(": ").append(e.getValue())
						.append('\n');
		return sb.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SELECT.equals(getIntent().getStringExtra("ui"))) {
			setResult(RESULT_OK, new Intent().putExtras(getIntent()));
			finish();
			return;
		}
		TextView tv = new TextView(this);
		tv.setText(getIntent().getStringExtra("text"));
		setContentView(tv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (WAIT.equals(getIntent().getStringExtra("ui")))
			handler.post(poll);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(poll);
	}
}
