// Stand-in for a crash-report kit: no-op, no server.
package io.fabric.sdk.android;

public class Kit {
}
