package com.google.android.gms.gcm;

/**
 * Stand-in for Play services' GoogleCloudMessaging: only the token scope the app asks for.
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
