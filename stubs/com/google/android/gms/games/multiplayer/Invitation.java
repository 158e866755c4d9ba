// Stand-in for an invitation into an in-process room; its id is the room's id.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class Invitation implements Parcelable {
	private final String id;
	private final Participant inviter;

	public Invitation(String id, Participant inviter) {
		this.id = id;
		this.inviter = inviter;
	}

	public String getInvitationId() {
		return id;
	}

	public Participant getInviter() {
		return inviter;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
	}
}
