/*
 * Sends SOAP calls with ksoap2 against a process-wide active config and hands the results back
 * through a Handler. init or setDefaultConfig must set the active config before any call;
 * addConfigAndChange switches it, and configs registered by URL can be looked up later.
 * sendRequest checks network state, starts an optional loading dialog, runs getStringFromService
 * on a background thread and delivers either a WSResult to handleResult or an Exception to
 * onRequestException. getStringFromService builds the envelope from the request, picks a
 * Basic-auth or plain transport, makes the call and copies the response and transport details into
 * the given WSResult.
 */
package talteza.android.library.net.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import talteza.android.library.base.thread.BaseThread;
import talteza.android.library.base.thread.template.AbsTemplateThread;
import talteza.android.library.global.BaseApplication;
import talteza.android.library.global.ILoadingDialog;
import talteza.android.library.utils.LogUtil;

public class WSRequestUtil {

    /**
     * The active config, read by getStringFromService, createAuthTransport and the request log
     * line in sendRequest.
     */
    private static WSConfig inUseConfig;

    private static WSConfig defaultConfig;

    /**
     * Only the first init call takes effect, because compareAndSet turns any later or concurrent
     * call into a no-op; setDefaultConfig replaces the config regardless of this flag.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Keyed by WEB_SERVER_URL; addConfig keeps the first config registered for a URL and ignores
     * any later one with the same URL.
     */
    private static LinkedHashMap<String, WSConfig> configs = new LinkedHashMap<String, WSConfig>();

    public static void init(WSConfig c) {
        if (initialized.compareAndSet(false, true)) {
            defaultConfig = c;
            inUseConfig = defaultConfig;
        }
    }

    public static void setDefaultConfig(WSConfig c) {
        defaultConfig = c;
        inUseConfig = defaultConfig;
    }

    public static void addConfig(WSConfig c) {
        if (configs.get(c.WEB_SERVER_URL) == null) {
            configs.put(c.WEB_SERVER_URL, c);
        }
    }

    public static void addConfigAndChange(WSConfig c) {
        addConfig(c);
        // Switches even when addConfig ignored c because its URL was already registered, so the
        // active config can then differ from getConfig for that URL.
        inUseConfig = c;
    }

    public static WSConfig getConfig(String url) {
        return configs.get(url);
    }

    /**
     * To take the data from the webService
     */
    public static WSResult getStringFromService(WSRequest wsRequest, String methodName, WSResult wsResult)
            throws Exception {
        // Both checks run before any network work, so a missing or incomplete config fails at once
        // with an unchecked exception, which sendRequest passes to onRequestException.
        if (inUseConfig == null) {
            throw new NullPointerException(
                    "使用本工具类之前，需要在Application中进行配置(初始化函数：init(WSConfig))");
        }
        if (TextUtils.isEmpty(inUseConfig.NAMESPACE)
                || TextUtils.isEmpty(inUseConfig.WEB_SERVER_URL)) {
            throw new NullPointerException("请检查配置信息关键参数，不能为空！");
        }

        // The operation name comes from the methodName argument, which is also passed as the SOAP
        // action to call below; sendRequest supplies the request's own method name here.
        SoapObject soapObject = new SoapObject(inUseConfig.NAMESPACE, methodName);
        for (Map.Entry<String, String> entry : wsRequest.getParam().entrySet()) {
            soapObject.addProperty(entry.getKey(), entry.getValue());
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                inUseConfig.soapEnvelopeVersion);
        envelope.dotNet = inUseConfig.dotNet;
        boolean hasComplexParam = !wsRequest.getComplexParam().isEmpty();
        if (hasComplexParam) {
            int cplexParamSize = wsRequest.getComplexParam().size();
            for (int i = 0; i < cplexParamSize; i++) {
                KvmSerializable kvmSerializable = wsRequest.getComplexParam().get(i);
                PropertyInfo info = new PropertyInfo();
                // Each complex parameter is named and mapped by its simple class name in the
                // config namespace, so two parameters of the same class produce two elements with
                // the same name.
                info.setName(kvmSerializable.getClass().getSimpleName());
                info.setValue(kvmSerializable);
                info.setType(kvmSerializable.getClass());
                soapObject.addProperty(info);
                envelope.addMapping(inUseConfig.NAMESPACE, kvmSerializable.getClass()
                        .getSimpleName(), kvmSerializable.getClass());
            }
        }
        if (hasComplexParam) {
            LogUtil.d("ComplexParam->" + wsRequest.getComplexParam().toString());
        }
        envelope.bodyOut = soapObject;
        // Credentials on the request win over those in the config; with neither, a plain transport
        // is used.
        HttpTransportSE transport = createAuthTransport(wsRequest);
        if (transport == null) {
            transport = new HttpTransportSE(inUseConfig.WEB_SERVER_URL, inUseConfig.timeout);
        }
        transport.debug = inUseConfig.debug;
        List<HeaderProperty> headerProperties = new ArrayList<HeaderProperty>();
        // Asks the server to close the connection after replying rather than keep it open for
        // reuse.
        headerProperties.add(new HeaderProperty("Connection", "close"));
        transport.call(methodName, envelope, headerProperties);
        Object result = null;
        // getResponse returns the first child of the response body and throws if the body is a
        // SOAP fault, while bodyIn is the whole body object.
        if (inUseConfig.getResultThroughGetResponseMethod) {
            result = envelope.getResponse();
        } else {
            try {
                result = envelope.bodyIn;
            } catch (Exception e) {
                result = envelope.getResponse();
            }
        }

        wsResult.path = transport.getPath();
        wsResult.host = transport.getHost();
        wsResult.port = transport.getPort();
        // These dumps hold the raw XML only when transport.debug is on; otherwise they stay null.
        wsResult.requestDump = transport.requestDump;
        wsResult.responseDump = transport.responseDump;
        if (inUseConfig.printLog) {
            LogUtil.d(String.format("path->%s\nhost->%s\nport->%d\n" +
                            "requestDump->%s\nresponseDump->%s",
                    wsResult.path, wsResult.host, wsResult.port,
                    wsResult.requestDump, wsResult.responseDump));
        }
        // The cast throws ClassCastException when the result is not a SoapObject, for example a
        // primitive value from getResponse, and sendRequest then reports it through
        // onRequestException.
        wsResult.soapObject = (SoapObject) result;

        return wsResult;
    }

    /**
     * Returns a transport with Basic authentication when the request or the config
     * carries credentials, otherwise null.
     */
    private static HttpTransportSE createAuthTransport(WSRequest wsRequest) {
        if (wsRequest.getAuth() != null) {
            return new WSHttpTransportSE(inUseConfig.WEB_SERVER_URL, inUseConfig.timeout,
                    wsRequest.getAuth());
        }
        if (inUseConfig.auth != null) {
            return new WSHttpTransportSE(inUseConfig.WEB_SERVER_URL, inUseConfig.timeout,
                    inUseConfig.auth);
        }
        return null;
    }

    public static BaseThread sendRequest(final Context context, final WSRequest wsRequest,
                                         final int requestCode, final ResultHandler rHandler) {
        return sendRequest(context, wsRequest, requestCode, rHandler, null);
    }

    /**
     * 调用onRequestException时的请求码
     * Result中Tag为此请求码，放在message.obj里的Result中任用。
     *
     * @param context
     * @param wsRequest     请求
     * @param requestCode   请求码（需要于Result中标记，返回时会同样返回给handler的处理方法。）
     * @param rHandler      处理Result的handler
     * @param loadingDialog 加载框
     */
    public static BaseThread sendRequest(final Context context, final WSRequest wsRequest,
                                         final int requestCode, final ResultHandler rHandler,
                                         final ILoadingDialog loadingDialog) {
        // Created on the calling thread, so it binds to that thread's Looper and both callbacks
        // run there; the no-argument Handler constructor throws if that thread has no Looper.
        final Handler srHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages carrying an Exception go to onRequestException; all others to
                // handleResult, whatever the request code.
                if (!(msg.obj instanceof Exception)) {
                    WSResult result = (WSResult) msg.obj;
                    if (rHandler != null) {
                        rHandler.handleResult(result);
                    }
                } else {
                    if (rHandler != null) {
                        rHandler.onRequestException((Exception) msg.obj);
                    }
                }
            }
        };
        // When offline no thread starts and the dialog is not shown: a WSResult tagged with
        // EXCEPTION_CODE_NET_UNAVAILABLE goes to handleResult, not onRequestException, and null is
        // returned.
        if (!BaseApplication.netAvailable) {
            srHandler.sendMessage(srHandler.obtainMessage(requestCode,
                    new WSResult(requestCode, null, loadingDialog, wsRequest)
                            .setExceptionCode(WSException.EXCEPTION_CODE_NET_UNAVAILABLE)));
            return null;
        } else {
            if (wsRequest != null) {
                if (loadingDialog != null) {
                    // The same dialog travels inside every WSResult built below.
                    loadingDialog.startLoadingDialog();
                }
                LogUtil.d((null == inUseConfig ? "" : inUseConfig.toString()) +
                        "\nWSRequest->" + (null == wsRequest ? "" : wsRequest.toString()), "WSRequestUtil");
                BaseThread thread = new AbsTemplateThread<Object[]>() {
                    @Override
                    protected Object[] longTimeOperate() {
                        WSResult response = null;
                        try {
                            response = WSRequestUtil
                                    .getStringFromService(wsRequest, wsRequest.getMethodName(),
                                            new WSResult(requestCode, null, loadingDialog, wsRequest));
                            if (null == response) {
                                LogUtil.e("请求异常，响应对象为空。");
                            }
                        } catch (EOFException e) {
                            if (rHandler != null) {
                                // exceptions are delivered with the code the handler treats as an error
                                srHandler.sendMessage(srHandler.obtainMessage(
                                        WSException.EXCEPTION_CODE_NET_UNAVAILABLE, e));
                            }
                            return null;
                        } catch (Exception e) {
                            if (rHandler != null) {
                                srHandler.sendMessage(srHandler.obtainMessage(
                                        WSException.EXCEPTION_CODE_NET_UNAVAILABLE, e));
                            }
                            return null;
                        }
                        // A null response is replaced by an empty WSResult, so handleResult still
                        // receives the request code and the request.
                        if (null == response) {
                            response = new WSResult(requestCode, null, loadingDialog, wsRequest);
                        }
                        return new Object[]{response, requestCode};
                    }

                    @Override
                    protected void handleResult(Object[] result) {
                        if (null == result) {
                            return;
                        }
                        // what carries the request code, but the handler dispatches only on the
                        // type of obj.
                        Message message = new Message();
                        message.what = requestCode;
                        message.obj = result[0];
                        srHandler.sendMessage(message);
                    }
                };
                thread.startThread();
                return thread;
            } else {
                Log.e("RequestUtil", "请求异常");
                return null;
            }
        }
    }

    public static WSResult getResponseWithService() {
        return null;
    }

    public static class WSException {
        public static final int EXCEPTION_CODE_NET_UNAVAILABLE = -1;

        public static final int EXCEPTION_CODE_EOF = -2;
    }

    /**
     * Both callbacks run on the thread that called sendRequest, never on the worker thread.
     */
    public interface ResultHandler {
        void handleResult(WSResult result);

        void onRequestException(Exception e);
    }
}
