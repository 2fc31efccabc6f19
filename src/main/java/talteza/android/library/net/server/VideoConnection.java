/*
 * A single server instance, created eagerly with TCP no-delay on, that reports client connects and
 * disconnects to an optional listener. It parses control lines into start and stop calls, and
 * sendVideoStream sends video bytes to one pooled client.
 */
package talteza.android.library.net.server;

import java.net.Socket;

public class VideoConnection extends BaseServerConnection{
	private static VideoConnection mVideoConnection = new VideoConnection();

	private VideoConnection() {
		super();
		setTcpNoDelay(true);
	}

	public static VideoConnection getInstance(){
		return mVideoConnection;
	}
	
	public static final String PROTOCOL_REAL_TIME_VIDEO_CONTROL="prtvc";
	final String SEPARATOR=" ";
	final String RETURN_OK="OK";
	final String RETURN_ERROR="ERROR";
	
	IVideoConnectionListener mIVideoConnectionListener;
	
	public void setVideoConnectionListener(IVideoConnectionListener listener){
		mIVideoConnectionListener = listener;
	}
	
	@Override
	protected void onClientConnected(Socket socket) {
		if(mIVideoConnectionListener!=null)
			mIVideoConnectionListener.onVideoReceiverConnected(socket);
	}

	@Override
	protected void onClientDisconnected(Socket socket) {
		if(mIVideoConnectionListener!=null)
			mIVideoConnectionListener.onVideoReceiverDisconnect(socket);
	}

	@Override
	protected void onClientSend(Socket socket, String msg) {
		socket.getRemoteSocketAddress().toString();
		
		// Example: "prtvc start 640 0.8" splits on spaces into four parts and calls
		// onVideoReceiverSendStart(640, 0.8f), while "prtvc stop" calls onVideoReceiverSendStop. A
		// line with too few parts or unparsable numbers is dropped silently.
		if(msg.startsWith(PROTOCOL_REAL_TIME_VIDEO_CONTROL)){
			String[] args = msg.split(SEPARATOR);
			if(args.length < 2)
				return;
			String command = args[1];
			if("start".equals(command)){
				if(args.length < 4)
					return;
				int width;
				float quality;
				try{
					width = Integer.parseInt(args[2]);
					quality = Float.parseFloat(args[3]);
				}catch(NumberFormatException e){
					return;
				}
				
				if(mIVideoConnectionListener!=null)
					mIVideoConnectionListener.onVideoReceiverSendStart(width,quality);
				
			}else if("stop".equals(command)){
				if(mIVideoConnectionListener!=null)
					mIVideoConnectionListener.onVideoReceiverSendStop();
			}
		}
	}
	
	public void sendVideoStream(byte[] data){
		// Picks the first socket in pool iteration order, so with several clients the target is
		// not fixed; with no clients the data is dropped.
		Socket socket = getConnectionNumber() > 0 ? get(0) : null;
		if(socket!=null)
			send(socket,data);
	}
}
