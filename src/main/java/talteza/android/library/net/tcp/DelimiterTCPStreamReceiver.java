/*
 * Reads a socket's input as text lines in a given charset and hands each line to the Callback on
 * the reading thread, then closes the socket. TCPConnect calls receive() on its own receive thread
 * and treats its return as the end of the connection.
 */
package talteza.android.library.net.tcp;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

/**
 * description: 按换行分隔的TCP流接收，需要在构造方法中传入编码和用于收取数据时的回调接口。它继承于ITCPStreamReceiver，因此需要设置给TCPConnect才可真正使用。
 */
public class DelimiterTCPStreamReceiver implements ITCPStreamReceiver {

    Callback callback = null;

    /**
     * Charset name for decoding; an empty value skips reading entirely and only closes the socket.
     */
    String code;

    public DelimiterTCPStreamReceiver() {
        code = "UTF-8";
    }

    public DelimiterTCPStreamReceiver(Callback callback) {
        this.callback = callback;
        code = "UTF-8";
    }

    public DelimiterTCPStreamReceiver(Callback callback, String code) {
        this.callback = callback;
        this.code = code;
    }

    /**
     * 设置使用于收取数据时的回调接口
     * @param callback
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void receive(Socket socket) {
        InputStream inputStream = null;
        try {
            inputStream = socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the input stream or charset is missing, nothing is read but the socket is still
        // closed below.
        if (null != inputStream && !TextUtils.isEmpty(code)) {
            BufferedReader reader = null;
            try {
                // An unknown charset name leaves reader null, so the loop is skipped and the
                // socket is just closed.
                reader = new BufferedReader(new InputStreamReader(inputStream, code));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (reader != null) {
                String message = null;
                try {
                    // readLine strips the line ending; the loop stops at end of stream (null) and
                    // also at the first empty line, since isEmpty is true for both, so a blank
                    // line from the peer ends receiving.
                    for (message = reader.readLine(); !TextUtils.isEmpty(message); message = reader.readLine()) {
                        // With no callback set, lines are still read and dropped until the stream
                        // ends.
                        if (callback != null) callback.onReceive(message);
                    }
                } catch (IOException e) {
                    // a read error ends receiving, the socket is closed below
                }
            }
        }
        // Closing here is what TCPConnect's receive runnable relies on when it drops its socket
        // reference.
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public interface Callback {
        void onReceive(String message);
    }
}
