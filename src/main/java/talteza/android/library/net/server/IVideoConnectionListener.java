/*
 * Callbacks through which VideoConnection reports receiver connects, disconnects, and start/stop
 * commands with their width and quality.
 */
package talteza.android.library.net.server;

import java.net.Socket;

public interface IVideoConnectionListener {
	void onVideoReceiverConnected(Socket socket);
	void onVideoReceiverDisconnect(Socket socket);
	void onVideoReceiverSendStart(int width,float qulity);
	void onVideoReceiverSendStop();
}
