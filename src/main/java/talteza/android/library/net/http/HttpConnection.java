/*
 * Sends blocking HTTP GET and POST requests through Apache HttpClient and returns the raw response
 * body as a stream. It also reads a stream as UTF-8 text and asks a server for a file's length.
 * httpGet and httpPost each build a new client with getHttpClientInstance, apply the timeouts from
 * a ConnectionConfig, run the request and return the entity stream without closing it.
 * AbsNetThread sends the REQUEST_* codes as Message.what values to its Handler. For https URLs the
 * client's socket factory is MySSLSocketFactory.
 */
package talteza.android.library.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import talteza.android.library.net.http.param.impl.PostParam;

public class HttpConnection {
    /**
     * 请求成功
     */
    public static final int REQUEST_SUCCESS = 8899098;
    /**
     * 请求结果异常
     */
    public static final int REQUEST_EXCEPTION = 8899099;
    /**
     * 请求结果错误
     */
    public static final int REQUEST_ERROR = 8899100;
    /**
     * 线程手动取消
     */
    public static final int REQUEST_HAS_BEEN_CANCELLED = 8899111;
    /**
     * 请求超时
     */
    public static final int REQUEST_TIMEOUT = 8899113;
    /**
     * 网络请求错误
     */
    public static final int REQUEST_NET_ERROR = 8899115;


    /**
     * get方法请求
     *
     * @param url
     * @return 请求结果流
     */
    public static InputStream httpGet(String url) throws Exception {
        return httpGet(url, null);
    }

    /**
     * get方法请求
     *
     * @param url
     * @return 请求结果流
     */
    public static InputStream httpGet(String url, ConnectionConfig config) throws Exception {
        // A null config gives 8000 ms for both the connect timeout and the read timeout.
        if (config == null) {
            config = new ConnectionConfig(8000, 8000);
        }
        // Each call builds a new client and a new connection manager, so no connection is shared
        // between two calls.
        DefaultHttpClient client = getHttpClientInstance(url);
        HttpParams httpParameters = client.getParams();
        // The timeouts, HTTP/1.1 and the UTF-8 content charset are written into this client's own
        // parameters, so they apply only to this request.
        if (httpParameters != null) {
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    config.getConnection_timeout());
            HttpConnectionParams.setSoTimeout(httpParameters,
                    config.getSo_timrout());
            HttpProtocolParams.setVersion(httpParameters,
                    HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
        }
        HttpGet httpGet = new HttpGet(url);
        HttpResponse response = client.execute(httpGet); // 执行GET方法
        // The status line is not checked, so the stream holds the body for any status code. A
        // failure during execute reaches the caller as an exception.
        InputStream is = response.getEntity().getContent();
        return is;
    }

    /**
     * post方法请求
     *
     * @param param 请求参数
     * @return 请求结果流
     */
    public static InputStream httpPost(PostParam param) throws Exception {
        return httpPost(param, null);
    }

    /**
     * post方法请求
     *
     * @param param 请求参数
     * @return 请求结果流
     */
    public static InputStream httpPost(PostParam param,
                                       ConnectionConfig config) throws Exception {
        // The default is the same as in httpGet: 8000 ms for both timeouts.
        if (config == null) {
            config = new ConnectionConfig(8000, 8000);
        }
        DefaultHttpClient client = getHttpClientInstance(param.getURL());

        HttpParams httpParameters = client.getParams();
        if (httpParameters != null) {
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    config.getConnection_timeout());
            HttpConnectionParams.setSoTimeout(httpParameters,
                    config.getSo_timrout());
            HttpProtocolParams.setVersion(httpParameters,
                    HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
        }
        HttpPost httpPost = new HttpPost(param.getURL());
        // The fields are form-encoded as UTF-8 in the order they were added to the PostParam. The
        // image paths held by the PostParam are not part of this body.
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param.getListParam(), "UTF-8");
        httpPost.setEntity(entity);
        HttpResponse response = client.execute(httpPost);
        InputStream is = response.getEntity().getContent();

        return is;
    }

    /**
     * 得到HttpClient客户端实例
     *
     * @param url
     * @return GET或POST请求使用此client执行
     */
    public static DefaultHttpClient getHttpClientInstance(String url) {
        // The prefix test is case-sensitive, so only a lowercase "https" takes this branch. Any
        // other URL falls through to a default DefaultHttpClient. So does any exception caught
        // below while the TLS client is being built.
        if (url.startsWith("https")) {
            try {
                // An empty key store of the default type is loaded and handed to
                // MySSLSocketFactory. The sockets themselves come from the SSLContext that
                // MySSLSocketFactory builds.
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                SSLSocketFactory socketFactory = new MySSLSocketFactory(trustStore);
                socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                HttpParams params = new BasicHttpParams();
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                // Both schemes are registered, so the client handles plain http on port 80 as well
                // as https on port 443.
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", socketFactory, 443));
                // The manager and the client share this params object, so the timeouts that
                // httpGet and httpPost set later land on it.
                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
                return new DefaultHttpClient(ccm, params);
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new DefaultHttpClient();
    }

    /**
     * 读取流数据
     *
     * @return 使用UTF-8编码后的字符串
     */
    public static String readData(InputStream is) {
        // If a read fails midway, null is returned. The stream is not closed here.
        StringBuffer sb = null;
        try {
            sb = new StringBuffer();
            // The reader takes 1024 chars at a time. An empty stream gives "", and a null stream
            // fails in the InputStreamReader constructor and gives null.
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            char[] chars = new char[1024];
            int len = -1;
            while ((len = isr.read(chars)) != -1) {
                sb.append(chars, 0, len);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            sb = null;
        }
        return sb != null ? sb.toString() : null;
    }

    /**
     * Get方式下载时动态获取远程文件大小
     *
     * @param fileURL
     * @return 文件大小
     * @throws Exception
     */
    public static int getFileSize(String fileURL) throws Exception {
        URL url = null;
        HttpURLConnection connection = null;
        url = new URL(fileURL);
        connection = (HttpURLConnection) url.openConnection();
        // The URL and the connection are made before the try, so a malformed URL throws before any
        // connection exists to disconnect.
        try {
            connection.connect();
            // getContentLength returns -1 when the length is unknown or does not fit in an int.
            return connection.getContentLength();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 使用系统默认信任证书创建https连接
     */
    private static class MySSLSocketFactory extends SSLSocketFactory {
        /**
         * A field initializer runs after super(truststore) and before the rest of the constructor,
         * so sslContext already exists when init is called.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // null 使用系统默认的 TrustManager
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(
                Socket socket,
                String host,
                int port,
                boolean autoClose) throws IOException, UnknownHostException {
            // Layers TLS over a socket that is already connected, then checks the host with the
            // verifier set in getHttpClientInstance. If the check fails, verify throws and no
            // socket is returned.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(
                    socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Gives an unconnected socket from the same context, so direct connections also use
            // its default trust managers.
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
