/*
 * Performs an HTTP GET on its own thread by filling in two AbsNetThread hooks. requestStart
 * fetches a stream for the URL held in a GetParam through HttpConnection.httpGet with the given
 * ConnectionConfig, and handleResult reads that stream with HttpConnection.readData and passes the
 * text to the Handler.
 */
package talteza.android.library.net.http.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;

import talteza.android.library.net.http.AbsNetThread;
import talteza.android.library.net.http.ConnectionConfig;
import talteza.android.library.net.http.HttpConnection;
import talteza.android.library.net.http.param.impl.GetParam;

public class GetRequest extends AbsNetThread {
	private Context mctx;
	private ConnectionConfig config;
	private GetParam params;
	
	public GetRequest(Context mctx, GetParam params, Handler handler, ConnectionConfig config){
		super();
		this.mctx = mctx;
		this.params = params;
		this.handler = handler;
		this.config = config;
		// The thread is named after the request's module name, so params must be non-null here.
		this.setName(params.getModuleName());
	}
	
	/**
	 * 启动Http Get请求
	 */
	@Override
	protected InputStream requestStart() throws Exception {
		String url = params.getURL();
		log("-----------------------------Get请求访问开始("+params.getModuleName()+")-----------------------------");
		log("URL-->" + url + "\nRequest Class:" + mctx.getClass().getName());
		InputStream ins =  HttpConnection.httpGet(url,config);
		return ins;
	}

	@Override
	protected void handleResult(InputStream ins) throws Exception {
		// A null stream is reported as REQUEST_ERROR with no payload, and a non-null one as
		// REQUEST_SUCCESS with the text in msg.obj. Without a handler the response is still read,
		// but no message or result log is produced.
		if (ins != null) {
			String result = HttpConnection.readData(ins);
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = HttpConnection.REQUEST_SUCCESS;
				msg.obj = result;
				handler.sendMessage(msg);
				log("Request Result---->"+result);
				log("-----------------------------Get请求访问正常结束("+params.getModuleName()+")-----------------------------");
			}
		} else {
			if (handler != null) {
				handler.sendEmptyMessage(HttpConnection.REQUEST_ERROR);
			}
		}
	}

}
