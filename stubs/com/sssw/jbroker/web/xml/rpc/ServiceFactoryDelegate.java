/*
 * Stand-in for the JAX-RPC client factory that the SOAP extension names (the maker's own SOAP
 * client, which cannot be had). It hands on to Apache Axis 1.4 and adapts only what
 * SOAPExtension relies on: output parameters keyed by their part names as Strings, with the
 * return value under "result".
 */
package com.sssw.jbroker.web.xml.rpc;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.client.ServiceFactory;

public class ServiceFactoryDelegate extends ServiceFactory {

    public javax.xml.rpc.Service createService(QName serviceName) throws ServiceException {
        return new NamedOutputService(serviceName);
    }

    static class NamedOutputService extends Service {

        NamedOutputService(QName serviceName) {
            super(serviceName);
        }

        public javax.xml.rpc.Call createCall() throws ServiceException {
            return new NamedOutputCall(this);
        }
    }

    static class NamedOutputCall extends Call {

        private Object result;

        NamedOutputCall(Service service) {
            super(service);
        }

        public Object invoke(Object[] parameters) throws RemoteException {
            return result = super.invoke(parameters);
        }

        public Map getOutputParams() {
            Map named = new LinkedHashMap();
            for (Iterator i = super.getOutputParams().entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                Object key = entry.getKey();
                named.put(key instanceof QName ? ((QName) key).getLocalPart() : String.valueOf(key), entry.getValue());
            }
            if (result != null && !named.containsKey("result")) {
                named.put("result", result);
            }
            return named;
        }
    }
}
