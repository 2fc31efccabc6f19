/*
 * Performs an HTTP POST on its own thread through the same AbsNetThread hooks as the GET request.
 * Before posting, each image path listed in the PostParam is loaded via ImageUtil.fitSizeImg,
 * turned into a String by ImageUtil.bitmaptoString and added as an ordinary parameter under its
 * key. The images therefore travel inside the same parameter set that is passed to
 * HttpConnection.httpPost. The response stream is then read and delivered to the Handler as
 * REQUEST_SUCCESS or REQUEST_ERROR.
 */
package talteza.android.library.net.http.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import talteza.android.library.net.http.AbsNetThread;
import talteza.android.library.net.http.ConnectionConfig;
import talteza.android.library.net.http.HttpConnection;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.ImageUtil;

public class PostRequest extends AbsNetThread{
	private Context mctx;
	private ConnectionConfig config;
	private PostParam params;

	public PostRequest(Context mctx, PostParam params, Handler handler, ConnectionConfig config){
		super();
		this.mctx = mctx;
		this.params = params;
		this.handler = handler;
		this.config = config;
		setName(params.getModuleName());
	}
	
	@Override
	protected InputStream requestStart() throws Exception {
		log(getStartDebugMessage());
		HashMap<String, String> images = params.getImgPaths();
		if (!images.isEmpty() && images.size() > 0){
			// Each entry's key becomes the parameter name, and its value, a file path, is replaced
			// by the encoded bitmap text.
			for (Map.Entry<String,String> entry:images.entrySet()){
				Bitmap bitmap = ((BitmapDrawable) ImageUtil.fitSizeImg(entry.getValue())).getBitmap(); 
				params.addParam(entry.getKey(), ImageUtil.bitmaptoString(bitmap));
			}
		}
		InputStream ins = HttpConnection.httpPost(params, config);
		return ins;
	}

	@Override
	protected void handleResult(InputStream ins) throws Exception {
		if (ins != null) {
			String result = HttpConnection.readData(ins);
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = HttpConnection.REQUEST_SUCCESS;
				msg.obj = result;
				handler.sendMessage(msg);
				log("Request Result---->"+result+"\n"
						 +"-----------------------------Post请求访问正常结束("
						 + params.getModuleName()+")-----------------------------");
			}
		} else {
			if (handler != null) {
				handler.sendEmptyMessage(HttpConnection.REQUEST_ERROR);
			}
		}
	}

	
	/**
	 * Builds the start-of-request log text from the module name, the calling context class (left
	 * blank if mctx is null), the URL and the parameter map. Because it is logged before the image
	 * loop runs, the map shown does not yet hold the encoded images.
	 */
	private String getStartDebugMessage(){
		String startMessage = "";
		if(params == null){
			return "请求参数为空，这是一个非正常的请求调用";
		}
		startMessage += "-----------------------------Post请求访问开始("+params.getModuleName()+")-----------------------------\n";
		startMessage += "Request Class->"+((mctx!=null)?(mctx.getClass().getName()+"\n"):"\n");
		startMessage += "URL->"+params.getURL()+"\n";
		startMessage += "Params->"+params.getParam().toString();
		return startMessage;
	}
}
