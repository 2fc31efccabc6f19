/*
 * Holds the two timeouts and a reconnect flag for one request. httpGet and httpPost in
 * HttpConnection apply them, and use 8000 for both timeouts when they get no config.
 */
package talteza.android.library.net.http;

public class ConnectionConfig {
    private int so_timrout;
    private int connection_timeout;

    /**
     * False until setTimeoutReconnection is called.
     */
    private boolean timeoutReconnection;

    /**
     * The socket read timeout comes first, then the connect timeout. HttpConnectionParams takes
     * both in milliseconds.
     */
    public ConnectionConfig(int so_timrout, int connection_timeout) {
        super();
        this.so_timrout = so_timrout;
        this.connection_timeout = connection_timeout;
    }

    public int getSo_timrout() {
        return so_timrout;
    }

    public int getConnection_timeout() {
        return connection_timeout;
    }

    public boolean isTimeoutReconnection() {
        return timeoutReconnection;
    }

    public void setTimeoutReconnection(boolean timeoutReconnection) {
        this.timeoutReconnection = timeoutReconnection;
    }

    @Override
    public String toString() {
        return "ConnectionConfig [so_timrout=" + so_timrout
                + ", connection_timeout=" + connection_timeout
                + ", timeoutReconnection=" + timeoutReconnection + "]";
    }
}
