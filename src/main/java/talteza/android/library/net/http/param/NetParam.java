/*
 * Base for request parameters. It holds the request address and a map of parameters keyed by name,
 * with the value type chosen by each subclass. Each subclass builds the URL in getURL.
 */
package talteza.android.library.net.http.param;

import java.io.Serializable;
import java.util.Map;

import talteza.android.library.utils.LogUtil;

public abstract class NetParam<T> implements ParamOperater, Serializable {
    private static final long serialVersionUID = 1L;
    //请求链接
    protected String server_address;
    //请求参数
    protected Map<String, T> params;

    //添加String类型参数
    public abstract void addParam(String key, String value);

    //添加int类型参数
    public abstract void addParam(String key, int value);

    public Map<String, T> getParam() {
        return params;
    }

    @Override
    public void outURL() {
        LogUtil.d("URL-->" + getURL());
    }

    //清空参数列表,保持URL参数不变
    public void clearParams() {
        // The null check covers a subclass that does not create params.
        if (params != null) {
            params.clear();
        }
    }
}
