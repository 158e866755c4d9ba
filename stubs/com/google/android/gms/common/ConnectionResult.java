// Stand-in for a sign-in failure report: never produced, since connect() always succeeds here.
package com.google.android.gms.common;

public class ConnectionResult {
}
