/*
 * Builds a GET URL from a base address, a module name and an ordered set of query parameters. Each
 * parameter is stored already formatted as key=value, so getURL only joins the stored strings with
 * & and attaches them to the address.
 */
package talteza.android.library.net.http.param.impl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

import talteza.android.library.net.http.param.NetParam;

public class GetParam extends NetParam<String> {
    private static final long serialVersionUID = 1L;
    private String moduleName;

    /**
     * get请求参数构造函数
     */
    public GetParam(String urlBaseAddress, String moduleName) {
        this.moduleName = moduleName;
        // LinkedHashMap keeps insertion order, so the query lists parameters in the order they
        // were first added. Adding a key again replaces its text but keeps its place.
        params = new LinkedHashMap<String, String>();
        server_address = urlBaseAddress + moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    @Override
    public void addParam(String key, String value) {
        // The stored value is the whole "key=value" pair, the value URL-encoded as UTF-8.
        try {
            // Keys are not encoded, and a null value becomes the text "null".
            params.put(key, key + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void addParam(String key, int value) {
        // An int needs no encoding: -5 gives "key=-5".
        params.put(key, key + "=" + value);
    }

    @Override
    public String getURL() {
        String par = "";
        if (params != null && params.size() > 0) {
            for (String s : params.values()) {
                if ("".equals(par)) {
                    par += s;
                } else {
                    par += "&" + s;
                }
            }
            // Example: server_address "S" with params a=1 and b=2 gives "S?a=1&b=2"; an address
            // that already has a query ("S?x=0") gets "S?x=0&a=1&b=2".
            par = server_address + (server_address.contains("?") ? "&" : "?") + par;
        } else {
            par = server_address;
        }
        return par;
    }

    @Override
    public String toString() {
        return "GetParam [moduleName=" + moduleName + "]";
    }

}
