/*
 * Carries request outcome fields; send failures pass one with all fields unset.
 */
package com.talteza.android.framework.vidyo.remotecontrol;

public class VidyoRemoteResult {
    public int id;
    public String requestDump;
    public String responseDump;
    public String[] response;
}
