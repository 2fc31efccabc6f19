/*
 * SOAP HTTP transport that adds HTTP Basic authentication. The constructor stores the credentials
 * and logs them with the password masked, and every connection obtained through
 * getServiceConnection gets an Authorization header built from them.
 */
package talteza.android.library.net.webservice;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;

import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;

import talteza.android.library.utils.LogUtil;

public class WSHttpTransportSE extends HttpTransportSE {

    protected Authorization mAuthorization;

    public WSHttpTransportSE(String url, int timeout, Authorization auth) {
        super(url, timeout);
        mAuthorization = auth;
        // Incomplete credentials are only logged and the header is still sent; an empty password
        // gives the pair "user:".
        if (TextUtils.isEmpty(mAuthorization.userName)
                || TextUtils.isEmpty(mAuthorization.password)) {
            LogUtil.e("注意！加入的认证信息不完整，请检查。用户名["
                    + mAuthorization.userName + "]、密码["
                    + (TextUtils.isEmpty(mAuthorization.password) ? "" : "******") + "]");
        }
        LogUtil.d("已加入验证信息：用户名["
                + mAuthorization.userName + "]、密码["
                + (TextUtils.isEmpty(mAuthorization.password) ? "" : "******") + "]。", "ws");
    }

    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        ServiceConnection sc = super.getServiceConnection();
        sc.setRequestProperty(
                "Authorization",
                "Basic "
                        + Base64.encodeToString((mAuthorization.userName + ":"
                        + mAuthorization.password).getBytes(), Base64.NO_WRAP));
        return sc;
    }
}
