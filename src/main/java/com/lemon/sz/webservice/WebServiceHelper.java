/*
 * Builds an XML request packet and sends it to the GetInterfaceData operation of a .NET SOAP
 * service, returning the decoded reply as a string. Xml chains getXml, which wraps the request
 * type and content with device and app version fields, into ExecuSql, which encodes the packet,
 * posts it with the app version and decodes the response.
 */
package com.lemon.sz.webservice;

import com.lemon.sz.md5.MD5Util;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceHelper {
    public static String NameSpace = "http://www.appvendor.example/";
    /**
     * Evaluated once when the class is initialized, so the endpoint reflects the domain GlobalInfo
     * held at that moment unless this field is reassigned.
     */
    public static String url = GlobalInfo.getDomain() + "WebService/WebServiceMeiShi.asmx";

    public static String Xml(String Type, String Content) {
        return ExecuSql(getXml(Type, Content));
    }

    public static String getXml(String Type, String Content) {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version='1.0' encoding='gb2312' ?>");
        sb.append("<PACKET>");
        sb.append("<TYPE>" + Type + "</TYPE>");
        sb.append("<PHONEMODEL>2</PHONEMODEL>");
        sb.append("<PHONEVERSION>" + Constant.VERSION_RELEASE + "</PHONEVERSION>");
        sb.append("<APPVERSION>" + Constant.LOCAL_VERSION + "</APPVERSION>");
        // Content is appended without escaping, so callers can pass nested XML elements, and any
        // markup characters in it become part of the packet structure.
        sb.append("<CONTENT>" + Content + "</CONTENT>");
        sb.append("</PACKET>");
        return sb.toString();
    }

    public static String ExecuSql(String sql) {
        String MethodName = "GetInterfaceData";
        // Stays empty when the call throws before a response is read or when the response is null,
        // so callers get an empty string rather than null.
        String result = "";
        try {
            sql = MD5Util.encryptAES(sql);
            SoapObject request = new SoapObject(NameSpace, MethodName);
            request.addProperty("xml", sql);
            String VERSION = Constant.LOCAL_VERSION + "";
            request.addProperty("version", VERSION);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE ht = new HttpTransportSE(url, 50000);
            ht.debug = true;
            // This local shadows the static endpoint field and holds the SOAP action, namespace
            // plus operation name; the transport above was already built with the endpoint.
            String url = NameSpace + MethodName;

            List<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
            headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));
            ht.call(url, envelope, headerPropertyArrayList);
            if (envelope.getResponse() != null) {
                result = envelope.getResponse().toString();
                if ((result != null) && (!"".equals(result))) {
                    result = MD5Util.decryptAES(result);
                }
            }
        } catch (Exception e) {
            // 客户端联网过程中出现异常，导致服务器端可能没有正确返回，客户端本地保留原结果不做更新
        } catch (OutOfMemoryError oe) {
            // 客户端联网过程中出现内存异常
        }
        return result;

    }
}
