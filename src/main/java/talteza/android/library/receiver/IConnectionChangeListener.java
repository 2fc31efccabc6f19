/*
 * Callback told whether the network is now connected.
 */
package talteza.android.library.receiver;

/**
 * 网络连接状态变化的监听（ConnectionChangeReceiver通知）
 */
public interface IConnectionChangeListener {
	void onConnectionChanged(boolean isConnected);
}
