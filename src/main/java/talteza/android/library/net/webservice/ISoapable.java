/*
 * Entity that fills its own fields from a parsed ksoap2 SoapObject.
 */
package talteza.android.library.net.webservice;

import org.ksoap2.serialization.SoapObject;

/**
 * 可由SoapObject初始化的实体
 */
public interface ISoapable {
	void initBySoap(SoapObject soapObject);
}
