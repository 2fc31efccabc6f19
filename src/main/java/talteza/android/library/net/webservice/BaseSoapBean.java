/*
 * Base for beans built from a ksoap2 SoapObject: the second constructor hands the object to
 * initBySoap, and subclasses read their fields through the protected helpers. Each helper catches
 * any lookup failure, logs it and falls back to a default (the parent object, null or false), so a
 * missing property never stops construction.
 */
package talteza.android.library.net.webservice;

import org.ksoap2.serialization.SoapObject;

import talteza.android.library.base.BaseBean;
import talteza.android.library.utils.LogUtil;

public abstract class BaseSoapBean extends BaseBean implements ISoapable {

    private static final long serialVersionUID = 1L;

    public BaseSoapBean() {
        super();
    }

    public BaseSoapBean(SoapObject soapObject) {
        initBySoap(soapObject);
    }

    /**
     * 在结果中找到指定的子SoapObject
     *
     * @param soapObject   原soapObject
     * @param childSoapObj 子SOAP节点名称
     */
    protected SoapObject getChildSoapObject(SoapObject soapObject,
                                            String childSoapObj) {
        try {
            return (SoapObject) soapObject.getProperty(childSoapObj);
        } catch (Exception e) {
            LogUtil.e("获取子soap对象失败，请确认结果中是否包含["
                    + childSoapObj + "]");
            // Returning the parent lets the caller go on reading from it when the child node is
            // absent or is not a SoapObject.
            return soapObject;
        }
    }

    protected String getString(SoapObject so, String name) {
        String val = null;
        try {
            val = so.getPropertyAsString(name);
        } catch (Exception e) {
            LogUtil.e("获取String[" + name
                    + "]属性失败，结果中不包含此属性");
        }
        return val;
    }

    protected boolean getBoolean(SoapObject so, String name) {
        boolean obj = false;
        try {
            // parseBoolean gives true only for the text "true" in any case, so "1", "yes" or an
            // empty value all yield false.
            obj = Boolean.parseBoolean(so.getPropertyAsString(name));
        } catch (Exception e) {
            LogUtil.e("获取Boolean["
                    + name + "]属性失败，结果中不包含此属性");
        }
        return obj;
    }
}
