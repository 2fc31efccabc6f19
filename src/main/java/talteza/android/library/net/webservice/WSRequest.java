/*
 * Describes one SOAP call: the method name, simple parameters as ordered text pairs, complex
 * KvmSerializable parameters and optional credentials. WSRequestUtil reads these to build the
 * request body, adding simple parameters in insertion order before complex ones, and prefers these
 * credentials over the configured ones.
 */
package talteza.android.library.net.webservice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;

public class WSRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String methodName;

    /**
     * LinkedHashMap keeps insertion order, which becomes the order of properties in the SOAP body;
     * adding an existing key again replaces its value but keeps its first position.
     */
    private LinkedHashMap<String, String> param;

    private List<KvmSerializable> complexParam;

    /**
     * Stays null unless setAuth is called; when set it takes precedence over the config's
     * credentials.
     */
    private Authorization auth;

    public WSRequest(String methodName) {
        super();
        this.methodName = methodName;
        param = new LinkedHashMap<String, String>();
        complexParam = new ArrayList<KvmSerializable>();
    }

    public void addParam(String key, String value) {
        param.put(key, judgeValue(value));
    }

    public void addParam(String key, Long value) {
        // A null Long becomes the text "null" through String.valueOf, which judgeValue then turns
        // into an empty string.
        param.put(key, judgeValue(String.valueOf(value)));
    }

    public void addParam(String key, int value) {
        param.put(key, judgeValue(String.valueOf(value)));
    }

    public void addComplexParam(KvmSerializable serializable) {
        complexParam.add(serializable);
    }

    public List<KvmSerializable> getComplexParam() {
        return complexParam;
    }

    public LinkedHashMap<String, String> getParam() {
        return param;
    }

    public void setParam(LinkedHashMap<String, String> param) {
        this.param = param;
    }

    public String getMethodName() {
        return methodName;
    }

    public Authorization getAuth() {
        return auth;
    }

    public void setAuth(Authorization auth) {
        this.auth = auth;
    }

    @Override
    public String toString() {
        return "WSRequest [methodName=" + methodName
                + ", param=" + param + "]";
    }

    // null and the text "null" are sent as an empty string
    public static String judgeValue(String value) {
        return null == value || "null".equals(value) ? "" : value;
    }

}
