/*
 * Runs a standalone TCP relay from main that listens on port 49999 and serves each accepted socket
 * on its own thread. Every chunk a client sends is written to all other connected clients, and a
 * chunk equal to "help" is echoed back only to its sender. Live sockets are kept in a map keyed by
 * their remote-address string, and changes to it are guarded by the server's monitor. The
 * test-case part only stores the context in setUp.
 */
package com.talteza.android.videoconference.base.test;

import android.content.Context;
import android.test.AndroidTestCase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ServerTest extends AndroidTestCase {

	Context testContext;
	
	protected void setUp() throws Exception {
		super.setUp();
		this.testContext = getContext();
	}

	public static void main(String[] args) {
		new Thread().start();
		SocketServer server = new SocketServer();
		server.startup();
	}
	
	public static class SocketServer {

		/**
		 * Keyed by the remote address string. Adding a key that is already present does nothing,
		 * so connectionCount follows the map's size.
		 */
		HashMap<String, Socket> connectionPool = new HashMap<String, Socket>();
		int connectionCount;

		public synchronized void add(Socket socket) {
			String remote = socket.getRemoteSocketAddress().toString();
			if (connectionPool.get(remote) == null) {
				connectionCount++;
				connectionPool.put(remote, socket);
			}
		}

		public synchronized void subtract(Socket socket) {
			String remote = socket.getRemoteSocketAddress().toString();
			if (connectionPool.get(remote) != null) {
				connectionCount--;
				connectionPool.remove(remote);
			}
		}

		/**
		 * 通知所有连接我的这一方,除了我自己
		 */
		public void notifyAllConnection(Socket socket, String content) {
			// With fewer than two connections there is no other peer to write to.
			if (connectionPool.size() < 2)
				return;

			String remote = socket.getRemoteSocketAddress().toString();
			Collection<Socket> socketArray;
			synchronized (this) {
				// The sockets are copied while holding the lock, so the slow writes below run
				// without blocking add and subtract.
				socketArray = new ArrayList<Socket>(connectionPool.values());
			}
			OutputStream out;
			for (Socket conn : socketArray) {
				// 回避自己的一方
				if (conn.getRemoteSocketAddress().toString().equals(remote))
					continue;
				try {
					out = conn.getOutputStream();
					out.write(content.getBytes());
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		public void startup() {
			Socket socket;
			SocketConnection connectDeal;
			try {
				// The accept loop never ends on its own; any exception, such as the port already
				// being in use, prints and returns from startup.
				ServerSocket serverSocket = new ServerSocket(49999);
				System.out.println("服务开启");
				while (true) {
					socket = serverSocket.accept();
					connectDeal = new SocketConnection(socket);
					new Thread(connectDeal).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class SocketConnection implements Runnable {

			Socket socket;

			public SocketConnection(Socket socket) {
				this.socket = socket;
			}

			public void run() {
				try {
					add(socket);
					String remote = socket.getRemoteSocketAddress().toString();
					System.out.println("连接来自：" + remote);
					InputStream in = socket.getInputStream();
					byte[] bs = new byte[4096];
					int readed;
					String content;
					OutputStream out;
					while (true) {
						// Reads at most 4096 bytes at a time and decodes them with the platform
						// charset, so one chunk may not be one message.
						readed = in.read(bs);
						if (readed == -1)
							break;
						content = new String(bs, 0, readed);
						System.out.println(remote + " 发送：" + content);
						// The compare uses the raw chunk, so "help" matches only when it arrives
						// alone in one read with no trailing newline.
						if ("help".equals(content)) {
							out = socket.getOutputStream();
							out.write(content.getBytes());
							out.flush();
						} else
							notifyAllConnection(socket, content);
					}
					socket.close();
					System.out.println("连接断开：" + remote);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Always runs, so the socket leaves the pool and is closed even after a read
					// or write error.
					subtract(socket);
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
