// Stand-in for the Play services client: no server; connect() always succeeds on this machine and
// gives each client its own player (id and display name). Connected clients are listed so that the
// in-process room of Games.RealTimeMultiplayer can pair two clients of this process.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;

import java.util.ArrayList;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final ArrayList<GoogleApiClient> CONNECTED = new ArrayList<GoogleApiClient>();
	private static int count;

	public final String playerId;
	public final String playerName;
	public OnInvitationReceivedListener invitationListener;
	public final Context context;
	private final ConnectionCallbacks callbacks;
	private boolean connected;

	GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
		count++;
		this.playerId = "player" + count;
		this.playerName = "Player " + count;
		this.context = context;
		this.callbacks = callbacks;
	}

	public void connect() {
		if (connected)
			return;
		connected = true;
		CONNECTED.add(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (connected && callbacks != null)
					callbacks.onConnected(null);
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
		CONNECTED.remove(this);
	}

	/** True while the client is connected and its activity is still alive. */
	public boolean isLive() {
		return connected && !(context instanceof Activity && (((Activity) context).isFinishing()
				|| ((Activity) context).isDestroyed()));
	}

	public static class Builder {
		public final Context context;
		private ConnectionCallbacks callbacks;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}
}
