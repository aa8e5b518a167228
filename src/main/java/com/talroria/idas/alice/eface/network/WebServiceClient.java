/*
 * Makes a one-argument call to a SOAP operation through Apache Axis and returns the reply as a
 * String. Both callService overloads build a new Service and Call for each request, so no state is
 * shared between calls except the logger. They differ only in whether the operation name carries a
 * namespace. Every failure, including a malformed wsdl URL, is logged and rethrown as an unchecked
 * EfaceException that keeps the original as its cause, and timeouts are told apart only by the
 * text of the exception message.
 */
package com.talroria.idas.alice.eface.network;

import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.base.EfaceException;

import java.net.URL;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.utils.JavaUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通过axis调用接口
 *
 */
public abstract class WebServiceClient {

    private static Logger logger = LoggerFactory.getLogger(WebServiceClient.class);

    /**
     * Calls the operation ln in namespace ns at the wsdl address, passing param as the only
     * argument and converting the reply to a String.
     */
    public static String callService(String wsdl, String ln, String ns, String param, int timeout) {
        try {
            Service service = new Service();
            Call call = (Call) service.createCall();

            call.setTargetEndpointAddress(new URL(wsdl));
            call.setOperationName(new QName(ns, ln));
            // The int is boxed and handed to Axis unchanged, so it uses whatever unit Axis
            // expects.
            call.setTimeout(timeout);

            // The operation gets exactly one argument, the param string.
            Object value = call.invoke(new Object[]{param});
            return (String) JavaUtils.convert(value, String.class);

        } catch (Exception e) {
            // A timeout is recognised only when the message contains the substring
            // TimeoutException, so a timeout reported with other wording falls into the general
            // branch.
            if (Strings.indexOf(e.getMessage(), "TimeoutException") >= 0) {
                logger.info("接口调用超时: " + wsdl);
                throw new EfaceException("接口调用超时 \n" + e.getMessage(), e);
            } else {
                logger.info("接口调用异常: " + wsdl);
                logger.info(e.getLocalizedMessage());
                throw new EfaceException("接口调用异常 \n " + e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Same as the four-argument overload, except the operation name is given without a namespace.
     */
    public static String callService(String wsdl, String ln, String param, int timeout) {
        try {
            Service service = new Service();
            Call call = (Call) service.createCall();

            call.setTargetEndpointAddress(new URL(wsdl));
            // Plain local name, with no namespace, unlike the QName in the overload above.
            call.setOperationName(ln);
            call.setTimeout(timeout);

            Object value = call.invoke(new Object[]{param});
            return (String) JavaUtils.convert(value, String.class);

        } catch (Exception e) {
            if (Strings.indexOf(e.getMessage(), "TimeoutException") >= 0) {
                logger.info("接口调用超时: " + wsdl);
                throw new EfaceException("接口调用超时 \n" + e.getMessage(), e);
            } else {
                logger.info("接口调用异常: " + wsdl);
                logger.info(e.getLocalizedMessage());
                throw new EfaceException("接口调用异常 \n " + e.getLocalizedMessage(), e);
            }
        }
    }

}
