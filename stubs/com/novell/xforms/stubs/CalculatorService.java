/*
 * Stand-in for a SOAP 1.1 RPC web service, for trying and testing the SOAP extension: the
 * operation "add" of the service Calculator answers the sum of its int parts a and b as
 * "result", and the addends as the element part "detail" (one addends element). It listens on 127.0.0.1 at the port
 * given on its command line and serves its WSDL at /calculator?wsdl.
 *
 *   java -cp "target/classes:target/lib/*" com.novell.xforms.stubs.CalculatorService 8089
 */
package com.novell.xforms.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CalculatorService {

    public static final String NAMESPACE = "urn:calculator";

    private final HttpServer server;

    public CalculatorService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/calculator", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The service's WSDL, with its address on this server. */
    public static String wsdl(String address) {
        return "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
            + " xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:tns='" + NAMESPACE + "' targetNamespace='" + NAMESPACE + "'>"
            + "<types><xsd:schema targetNamespace='" + NAMESPACE + "'><xsd:complexType name='Addends'><xsd:sequence>"
            + "<xsd:element name='a' type='xsd:int'/><xsd:element name='b' type='xsd:int'/></xsd:sequence></xsd:complexType>"
            + "</xsd:schema></types>"
            + "<message name='addRequest'><part name='a' type='xsd:int'/><part name='b' type='xsd:int'/></message>"
            + "<message name='addResponse'><part name='result' type='xsd:int'/><part name='detail' type='tns:Addends'/></message>"
            + "<portType name='CalculatorPortType'><operation name='add'><input message='tns:addRequest'/>"
            + "<output message='tns:addResponse'/></operation></portType>"
            + "<binding name='CalculatorBinding' type='tns:CalculatorPortType'>"
            + "<soap:binding style='rpc' transport='http://schemas.xmlsoap.org/soap/http'/>"
            + "<operation name='add'><soap:operation soapAction='urn:calculator#add'/>"
            + "<input><soap:body use='encoded' namespace='" + NAMESPACE + "' encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'/></input>"
            + "<output><soap:body use='encoded' namespace='" + NAMESPACE + "' encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'/></output>"
            + "</operation></binding>"
            + "<service name='Calculator'><port name='CalculatorPort' binding='tns:CalculatorBinding'>"
            + "<soap:address location='" + address + "'/></port></service></definitions>";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String address = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/calculator";
        // Any GET under /calculator gets the WSDL, whatever its query string, and every other
        // method is taken as a SOAP call.
        if ("GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 200, "text/xml", wsdl(address));
            return;
        }
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Element soapBody = firstElement(request.getDocumentElement(), "Body");
            Element call = firstElement(soapBody, null);
            // Only the local name of the first element in Body is checked; neither its namespace
            // nor the SOAPAction header that the WSDL names is looked at.
            if (call == null || !"add".equals(call.getLocalName()))
                throw new IllegalArgumentException("Unknown operation");
            // Parts are found by local name in any order; a missing part reaches value as null,
            // whose getAttribute call throws, and the catch below answers that as a Client fault.
            int a = Integer.parseInt(value(soapBody, firstElement(call, "a")));
            int b = Integer.parseInt(value(soapBody, firstElement(call, "b")));
            body = "<ns:addResponse xmlns:ns='" + NAMESPACE + "'>"
                + "<result xsi:type='xsd:int'>" + (a + b) + "</result>"
                + "<detail><addends><a>" + a + "</a><b>" + b + "</b></addends></detail></ns:addResponse>";
        } catch (Exception e) {
            answer(exchange, 500, "text/xml", envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode>"
                + "<faultstring>" + e.getClass().getSimpleName() + ": " + e.getMessage() + "</faultstring></soapenv:Fault>"));
            return;
        }
        answer(exchange, 200, "text/xml", envelope(body));
    }

    private static String envelope(String body) {
        return "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'"
            + " xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
            + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
    }

    /** The text of a part, following a SOAP encoding reference (href="#id") to its multiRef. */
    private static String value(Element soapBody, Element part) {
        String href = part.getAttribute("href");
        if (href.startsWith("#"))
            for (Node n = soapBody.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element && href.substring(1).equals(((Element) n).getAttribute("id")))
                    return n.getTextContent().trim();
        return part.getTextContent().trim();
    }

    private static Element firstElement(Element parent, String localName) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        CalculatorService service = new CalculatorService(Integer.parseInt(args[0]));
        System.out.println("Calculator service at http://127.0.0.1:" + service.getPort() + "/calculator");
    }
}
