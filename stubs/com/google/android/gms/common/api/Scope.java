// Stand-in for a sign-in scope token handed to GoogleApiClient.Builder.addScope: carries nothing.
package com.google.android.gms.common.api;

public class Scope {
}
