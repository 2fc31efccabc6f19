/*
 * Runs a line-based TCP server: startup binds a ServerSocket and accepts clients on a background
 * thread, giving each socket its own SocketConnection thread. Every text line a client sends goes
 * to onClientSend, and subclasses learn of arrivals and departures through onClientConnected and
 * onClientDisconnected. Live sockets are kept in connectionPool, keyed by remote address. add,
 * subtract, the broadcast methods and stop synchronize on this instance so that they change the
 * map one at a time. Outgoing text or bytes are followed by a newline so the receiver can split
 * messages.
 */
package talteza.android.library.net.server;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * TCP/IP 服务端基类
 */
public abstract class BaseServerConnection {
	private final String CODE = "UTF-8";
	/**
	 * Written after every outgoing message and matched by readLine on the receiving side of this
	 * class.
	 */
	private final static byte DELIMTER = '\n';
	HashMap<String, Socket> connectionPool;
	ServerSocket serverSocket;
	boolean listenFlag;
	boolean tcpNoDelay;

	protected abstract void onClientConnected(Socket socket);

	protected abstract void onClientDisconnected(Socket socket);
	
	protected abstract void onClientSend(Socket socket, String msg);

	public BaseServerConnection() {
		tcpNoDelay = false;
		connectionPool = new HashMap<String, Socket>();
	}

	/**
	 * A socket whose remote address string is already a key is ignored, so onClientConnected fires
	 * once per address.
	 */
	private synchronized void add(Socket socket) {
		String key = socket.getRemoteSocketAddress().toString();
		if (connectionPool.get(key) == null) {
			connectionPool.put(key, socket);
			onClientConnected(socket);
		}
	}

	/**
	 * Only removes and reports a socket that is still in the pool, which prevents a second
	 * onClientDisconnected after stop has already cleared the map.
	 */
	private synchronized void subtract(Socket socket) {
		if (socket == null || socket.getRemoteSocketAddress() == null)
			return;
		String key = socket.getRemoteSocketAddress().toString();
		if (connectionPool.get(key) != null) {
			connectionPool.remove(key);
			onClientDisconnected(socket);
		}
	}

	public synchronized void sendToAll(String msg) {
		Iterator<Entry<String, Socket>> iter = connectionPool.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Entry<String, Socket> entry = iter.next();
			Socket socket = entry.getValue();
			send(socket, msg);
		}
	}

	/**
	 * Sends to every pooled socket whose remote address differs from all the given sockets; with
	 * no sockets given, it reaches everyone. With fewer than two connections nothing is sent, e.g.
	 * a single client excluding itself gets no echo.
	 */
	public synchronized void sendToOtherAll(String msg, Socket... sockets) {
		int length = 0;
		int connectionsNumber = this.getConnectionNumber();
		if (connectionsNumber < 2)
			return;
		if (sockets != null)
			length = sockets.length;
		if (length == 0) {
			Iterator<Entry<String, Socket>> iter = connectionPool.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Entry<String, Socket> entry = iter.next();
				Socket socket = entry.getValue();
				send(socket, msg);
			}
		} else {
			Iterator<Entry<String, Socket>> iter = connectionPool.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Entry<String, Socket> entry = iter.next();
				Socket socket = entry.getValue();
				String key = socket.getRemoteSocketAddress().toString();
				// skip the sockets passed in as excluded
				boolean excluded = false;
				for (int i = 0; i < length; i++) {
					if (key.equals(sockets[i].getRemoteSocketAddress()
							.toString()))
						excluded = true;
				}
				if (!excluded)
					send(socket, msg);
			}
		}
	}

	/**
	 * Encodes msg as UTF-8, appends the newline and flushes; an IOException is printed and
	 * swallowed.
	 */
	public void send(Socket socket, String msg) {
		try {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream(), CODE));
			bw.write(msg);
			bw.write(DELIMTER);
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void send(Socket socket, byte[] bytes) {
		try {
			OutputStream out = socket.getOutputStream();
			out.write(bytes);
			out.write(DELIMTER);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits delay milliseconds on a new thread before sending; if interrupted, it sends at once.
	 */
	public void sendDelay(final Socket socket, final String msg,
			final long delay) {
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				send(socket, msg);
			}
		});
		t1.start();
	}

	/**
	 * If the port cannot be bound, the method returns without starting a thread. listenFlag is set
	 * only inside the accept thread, so isListening may still be false right after this returns.
	 */
	public void startup(final int port) {
		try {
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				try {
					System.out.println("服务开启");
					listenFlag = true;
					while (listenFlag) {
						Socket socket = serverSocket.accept();
						socket.setTcpNoDelay(tcpNoDelay);
						new Thread(new SocketConnection(socket)).start();
					}
					listenFlag = false;
					serverSocket.close();
					System.out.println("服务停止");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t1.start();
	}

	public synchronized void stop() {
		listenFlag = false;
		// closing the server socket ends the blocked accept(), so the port is no longer served
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Each pooled socket is closed and reported here. Their reader threads then reach
		// subtract, which waits for this lock and finds the map empty.
		Iterator<Entry<String, Socket>> iter = connectionPool.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Entry<String, Socket> entry = iter.next();
			Socket socket = entry.getValue();
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			onClientDisconnected(socket);
		}
		connectionPool.clear();
	}

	public void setTcpNoDelay(boolean on) {
		tcpNoDelay = on;
	}

	public boolean isListening() {
		return listenFlag;
	}

	public int getConnectionNumber() {
		return connectionPool.size();
	}

	public String getLocalHostAddress() {
		return getIP() + ":" + getPort();
	}

	public String getLocalHostName() {
		InetAddress addr = null;
		try {
			addr = InetAddress.getLocalHost();
			return addr.getHostName().toString();
		} catch (UnknownHostException u) {
			u.printStackTrace();
			return null;
		}
	}

	public String getIP() {
		InetAddress addr = null;
		try {
			addr = InetAddress.getLocalHost();
			return addr.getHostAddress().toString();
		} catch (UnknownHostException u) {
			u.printStackTrace();
			return null;
		}
	}

	public int getPort() {
		if (serverSocket != null) {
			return serverSocket.getLocalPort();
		}
		return -1;
	}

	/**
	 * Copies the pool into a list in HashMap iteration order, which is not connection order; an
	 * index outside the size throws IndexOutOfBoundsException.
	 */
	public Socket get(int index) {
		ArrayList<Socket> socketList = new ArrayList<Socket>(connectionPool.values());
		return socketList.get(index);
	}

	/**
	 * Returns the live map itself, not a copy.
	 */
	public HashMap<String, Socket> getConnections() {
		return connectionPool;
	}

	public class SocketConnection implements Runnable {
		StringBuilder receiveStringBuffer = new StringBuilder();
		Socket socket;

		public SocketConnection(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				add(this.socket);
				BufferedReader inputStream = new BufferedReader(
						new InputStreamReader(socket.getInputStream(), CODE));
				String msg = null;
				// Reading ends at end of stream or at an empty line; in both cases the finally
				// block removes the socket from the pool and closes it.
				while ((msg = inputStream.readLine()) != null) {
					if (TextUtils.isEmpty(msg))
						break;
					BaseServerConnection.this.onClientSend(this.socket, msg);
				}
				this.socket.close();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				subtract(this.socket);
				try {
					this.socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
