/*
 * Reads a socket's raw bytes in fixed-size chunks and passes each chunk to the Callback until end
 * of stream or an error, then closes the socket.
 */
package talteza.android.library.net.tcp;

import java.io.InputStream;
import java.net.Socket;

/**
 * description: 简单的流接收，需要提供一个回调，用于将原来的缓冲区数据传送给回调
 */
public class SimpleTCPStreamReceiver implements ITCPStreamReceiver {

    Callback callback;

    /**
     * Defaults to 1024; setReadBufferSize only takes effect for a receive() started after it.
     */
    int bufSize = ITCPStreamReceiver.readBufferSize;

    public SimpleTCPStreamReceiver(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void receive(Socket socket) {
        InputStream inputStream = null;
        try {
            inputStream = socket.getInputStream();
            // One buffer is reused for every read, so the callback must copy buf[0..len) before
            // returning if it keeps the data.
            byte[] buf = new byte[bufSize];
            int len = -1;
            // read blocks until some bytes arrive and returns -1 only at end of stream; an
            // exception also ends the loop.
            while ((len = inputStream.read(buf)) != -1) {
                if (callback != null) callback.onReceive(buf, len);
            }
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally covers the error path; a second close on an already closed socket
            // has no effect.
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    public void setReadBufferSize(int bufSize) {
        this.bufSize = bufSize;
    }

    public interface Callback {
        void onReceive(byte[] buf, int len);
    }
}
