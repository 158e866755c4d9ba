// Stand-in for a service token handed to GoogleApiClient.Builder.addApi: carries nothing.
package com.google.android.gms.common.api;

public class Api {
}
