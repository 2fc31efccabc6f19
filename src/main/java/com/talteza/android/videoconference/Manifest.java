/*
 * Declares two custom permission name strings, one for receiving and one for sending.
 */
package com.talteza.android.videoconference;

public final class Manifest {

    public static final class permission {
        public static final String RECEIVE = "com.talteza.android.RECEIVE";
        public static final String SEND = "com.talteza.android.SEND";
    }
}
