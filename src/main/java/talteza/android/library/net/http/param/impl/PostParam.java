/*
 * Collects form fields for a POST to the base address plus the module name, together with a
 * separate map of image file paths. Fields are kept as NetNameValuePair in insertion order.
 * getListParam turns them into BasicNameValuePair, which httpPost form-encodes. The image paths
 * are not in that list.
 */
package talteza.android.library.net.http.param.impl;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import talteza.android.library.net.http.param.NetNameValuePair;
import talteza.android.library.net.http.param.NetParam;

public class PostParam extends NetParam<NetNameValuePair> {
    private static final long serialVersionUID = 1L;
    //模块名称
    private String moduleName;
    private HashMap<String, String> imgPaths;

    /**
     * post请求参数构造函数
     */
    public PostParam(String urlBaseAddress, String moduleName) {
        this.moduleName = moduleName;
        params = new LinkedHashMap<String, NetNameValuePair>();
        imgPaths = new HashMap<String, String>();
        server_address = urlBaseAddress + moduleName;
    }

    @Override
    public String getURL() {
        return server_address;
    }

    public String getModuleName() {
        return moduleName;
    }

    @Override
    public void addParam(String key, String value) {
        // A null or empty value is not stored, so an earlier value for the same key stays in
        // place.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        params.put(key, new NetNameValuePair(key, value));
    }

    @Override
    public void addParam(String key, int value) {
        // Int values are always stored, 0 included, as decimal text.
        params.put(key, new NetNameValuePair(key, String.valueOf(value)));
    }

    //保存图片文件路径到路径集合
    public void addStringImg(String key, String file_path) {
        // imgPaths is a HashMap, so a repeated key replaces the path and iteration order does not
        // follow the order of adding.
        imgPaths.put(key, file_path);
    }

    public HashMap<String, String> getImgPaths() {
        return imgPaths;
    }

    //获取List<BasicNameValuePair> 类型参数
    public List<BasicNameValuePair> getListParam() {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        if (params != null && params.size() > 0) {
            for (NetNameValuePair s : params.values()) {
                list.add(new BasicNameValuePair(s.getName(), s.getValue()));
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "PostParam [moduleName=" + moduleName + ", params=" + params + ", imgPaths=" + imgPaths + "]";
    }
}
