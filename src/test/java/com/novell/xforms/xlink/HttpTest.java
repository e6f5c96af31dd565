/*
 * Runs a local HTTP server with the JDK's com.sun.net.httpserver to check how the processor loads
 * forms and instances over the network. It also sends each submission method, answers login and
 * certificate prompts, and returns cookies. serve installs one handler that logs every request in
 * requests and answers by path: a secured prefix demands Basic authentication, form.xml returns
 * the inline FORM with a session cookie, data.xml and echo return small instances, and anything
 * else gets a 404. processor() attaches a listener built as a dynamic proxy, which logs each login
 * prompt in logins and answers according to cancelLogin and acceptCertificate. start and stop give
 * each test a fresh server on a free port.
 */
package com.novell.xforms.xlink;

import static org.junit.Assert.*;

import com.novell.xforms.common.XFormsException;
import com.novell.xforms.processor.XFormsAuthenticationEvent;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.processor.XFormsProcessorListener;
import com.novell.xforms.processor.XFormsSSLEvent;
import com.novell.xforms.xpath.XPathHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

public class HttpTest {

    /**
     * The instance src and submission actions are relative, so they resolve against whatever URL
     * the form came from. replace decides whether a response becomes the instance, replaces the
     * whole document, or is dropped.
     */
    static final String FORM =
        "<html xmlns='http://www.w3.org/1999/xhtml' xmlns:xf='http://www.w3.org/2002/xforms'><head><xf:model>"
        + "<xf:instance src='data.xml'/>"
        + "<xf:submission id='post' action='echo' method='post' replace='instance'/>"
        + "<xf:submission id='put' action='echo' method='put' replace='none'/>"
        + "<xf:submission id='get' action='echo?a=1' method='GET' replace='instance'/>"
        + "<xf:submission id='urlencoded' action='echo?m=url' method='urlencoded-post' replace='none'/>"
        + "<xf:submission id='multipart' action='echo' method='multipart-post' replace='none'/>"
        + "<xf:submission id='formdata' action='echo' method='form-data-post' replace='none'/>"
        + "<xf:submission id='all' action='next/form.xml' method='post' replace='all'/>"
        + "</xf:model></head><body><xf:output ref='v' id='v'/></body></html>";

    HttpServer server;
    String base;
    /** Each request the server received: method, path and query, content type, cookie, body. */
    List requests = new ArrayList();
    /**
     * One entry per authentication prompt: the URL, the realm and the failed-attempt count,
     * separated by spaces.
     */
    List logins = new ArrayList();
    /**
     * When set, the listener accepts an untrusted certificate; otherwise it leaves the SSL prompt
     * unanswered.
     */
    boolean acceptCertificate;
    /**
     * When set, the second login prompt is cancelled instead of being answered.
     */
    boolean cancelLogin;

    void answer(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // The status and body length must be sent before the body is written, and close ends the
        // exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    void serve(HttpServer server) {
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is read in full before answering so it can be logged. The log line joins
            // method, URI, Content-Type, Cookie and body with " | ", and a missing header appears
            // as "null".
            exchange.getRequestBody().transferTo(body);
            String uri = exchange.getRequestURI().toString();
            requests.add(exchange.getRequestMethod() + " " + uri + " | " + exchange.getRequestHeaders().getFirst("Content-Type")
                + " | " + exchange.getRequestHeaders().getFirst("Cookie") + " | " + body.toString("UTF-8"));
            String path = exchange.getRequestURI().getPath();
            // Any path under /secure/ without the expected Authorization header gets a 401 with a
            // Basic challenge for "test realm". This check comes first, so it guards form.xml and
            // data.xml under that prefix as well.
            if (path.startsWith("/secure/") && !"Basic dXNlcjpwYXNz".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test realm\"");
                answer(exchange, 401, "");
            } else if (path.endsWith("form.xml")) {
                // Each form.xml response also sets a session cookie for path /, which later
                // requests to the same site are expected to carry.
                exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
                answer(exchange, 200, FORM);
            } else if (path.endsWith("data.xml")) {
                answer(exchange, 200, "<data><v>from server</v></data>");
            } else if (path.endsWith("echo")) {
                answer(exchange, 200, "<data><v>echoed</v></data>");
            } else {
                answer(exchange, 404, "");
            }
        });
        server.start();
        this.server = server;
    }

    XFormsProcessor processor() {
        XFormsProcessor processor = new XFormsProcessor();
        // A proxy implements the listener, so only authenticate and sslHandling need handling;
        // every other callback returns null.
        processor.addXFormsProcessorListener((XFormsProcessorListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { XFormsProcessorListener.class }, (proxy, method, args) -> {
                if (method.getName().equals("authenticate")) {
                    XFormsAuthenticationEvent e = (XFormsAuthenticationEvent) args[0];
                    logins.add(e.getURL() + " " + e.getRealm() + " " + e.getFailedAttemps());
                    // The first prompt, with zero failures, gets one password, and the second gets
                    // another unless cancelLogin is set. The third and any later prompts are
                    // cancelled.
                    if (e.getFailedAttemps() == 0)
                        e.setAuthentication("user", "wrong");
                    else if (e.getFailedAttemps() == 1 && !cancelLogin)
                        e.setAuthentication("user", "pass");
                    else
                        e.doCancel();
                } else if (method.getName().equals("sslHandling") && acceptCertificate) {
                    ((XFormsSSLEvent) args[0]).doAccept();
                }
                return null;
            }));
        return processor;
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    String value(XFormsProcessor processor) {
        Document instance = processor.getModels()[0].getInstanceDocument();
        return XPathHelper.evalString(instance.getDocumentElement(), instance, "/data/v");
    }

    void submit(XFormsProcessor processor, String id) {
        // Fires xforms-submit at the submission element directly instead of going through a
        // trigger.
        com.novell.xforms.events.EventTable.dispatchEvent("xforms-submit", processor.getElementByID(id));
    }

    @Test
    public void aFormAndItsInstanceLoadOverHttp() throws Exception {
        XFormsProcessor processor = processor();
        processor.process(base + "forms/form.xml");
        assertEquals("from server", value(processor));
        // Request 0 is the form itself, so request 1 must be the instance, resolved against the
        // form's directory /forms/.
        assertTrue(requests.toString(), ((String) requests.get(1)).startsWith("GET /forms/data.xml"));
    }

    @Test
    public void everySubmissionMethod() throws Exception {
        XFormsProcessor processor = processor();
        processor.process(base + "form.xml");
        // Clears the log after loading, so the indices below count only submissions.
        requests.clear();
        submit(processor, "put");
        assertTrue((String) requests.get(0), ((String) requests.get(0)).matches("(?s)PUT /echo \\| application/xml \\| session=abc \\| .*<v>from server</v>.*"));
        submit(processor, "urlencoded");
        // urlencoded-post keeps the action's own query and sends the instance leaf as v=value in
        // the body, with spaces encoded as "+".
        assertEquals("POST /echo?m=url | application/x-www-form-urlencoded | session=abc | v=from+server", requests.get(1));
        submit(processor, "multipart");
        // The pattern captures the boundary and the start id, then requires the XML part's
        // Content-ID to repeat that id and the body to end with the closing boundary.
        assertTrue((String) requests.get(2), ((String) requests.get(2)).matches("(?s)POST /echo \\| multipart/related; .*boundary=(\\w+); start=\"<(\\S+)>\".*"
            + "Content-Type: application/xml; charset=UTF-8\r\nContent-ID: <\\2>\r\n.*<v>from server</v>.*\r\n--\\1--\r\n"));
        submit(processor, "formdata");
        assertTrue((String) requests.get(3), ((String) requests.get(3)).matches("(?s)POST /echo \\| multipart/form-data; boundary=(\\w+) .*name=\"v\".*from server\r\n--\\1--\r\n"));
        submit(processor, "get");
        // GET appends the data to the existing query with ";" and sends no content type and no
        // body. The echo response then replaces the instance.
        assertEquals("GET /echo?a=1;v=from+server | null | session=abc | ", requests.get(4));
        assertEquals("echoed", value(processor));
        submit(processor, "post");
        // The instance now holds echoed after the get, and post sends that value.
        assertTrue((String) requests.get(5), ((String) requests.get(5)).matches("(?s)POST /echo \\| application/xml \\| .*<v>echoed</v>.*"));
        Document before = processor.getDocument();
        // replace='all' loads the response as a new document. Its base becomes next/form.xml, so
        // its relative instance is then fetched from /next/data.xml.
        submit(processor, "all");
        assertTrue((String) requests.get(6), ((String) requests.get(6)).startsWith("POST /next/form.xml"));
        assertNotSame(before, processor.getDocument());
        assertEquals("from server", value(processor));
        assertEquals(base + "next/form.xml", processor.getBase());
        assertTrue((String) requests.get(7), ((String) requests.get(7)).startsWith("GET /next/data.xml"));
    }

    @Test
    public void aLoginIsAskedUntilItSucceeds() throws Exception {
        XFormsProcessor processor = processor();
        processor.process(base + "secure/form.xml");
        assertEquals("from server", value(processor));
        // The prompt URL is the site without a path. The first prompt reports 0 failed attempts
        // and the second reports 1.
        String site = "http://127.0.0.1:" + server.getAddress().getPort();
        assertEquals(site + " test realm 0", logins.get(0));
        assertEquals(site + " test realm 1", logins.get(1));
    }

    @Test
    public void aCancelledLoginFails() throws Exception {
        cancelLogin = true;
        try {
            processor().process(base + "secure/form.xml");
            fail();
        } catch (XFormsException e) {
            // With cancelLogin set, the second prompt cancels, so exactly two prompts come before
            // the failure.
            assertEquals(2, logins.size());
        }
    }

    /** A TLS context with a key for 127.0.0.1 that no one trusts, made once with keytool. */
    public static SSLContext untrustedServerContext() throws Exception {
        // The keystore is kept under target and reused if present, so keytool runs only when the
        // file is missing.
        File keys = new File("target/test-https.p12");
        if (!keys.exists()) {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keyalg", "RSA", "-alias", "test", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret")
                .inheritIO().start();
            // A nonzero exit fails the test before a missing or partial keystore can be loaded.
            assertEquals(0, keytool.waitFor());
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(store, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are supplied; the null trust managers and random source fall back to
        // the defaults.
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    @Test
    public void untrustedCertificatesNeedTheListener() throws Exception {
        SSLContext ssl = untrustedServerContext();
        // Replaces the plain server with an HTTPS one on a new port. serve stores it in server, so
        // stop shuts it down.
        server.stop(0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        serve(https);
        String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/form.xml";
        // Without acceptCertificate the listener leaves the SSL prompt unanswered, and loading
        // must fail with XFormsException.
        try {
            processor().process(url);
            fail();
        } catch (XFormsException refused) {
        }
        acceptCertificate = true;
        XFormsProcessor processor = processor();
        processor.process(url);
        assertEquals("from server", value(processor));
    }

    @Test
    public void cookiesGoBackToTheirSite() throws Exception {
        XFormsProcessor processor = processor();
        processor.process(base + "form.xml");
        // Adds a second cookie for this host, port and path. The next submission must send it
        // after the server's session cookie.
        HttpLocator.setCookie(processor, "127.0.0.1", server.getAddress().getPort(), "/", "extra", "1");
        requests.clear();
        submit(processor, "put");
        assertTrue((String) requests.get(0), ((String) requests.get(0)).contains("| session=abc; extra=1 |"));
        // A second processor must not send the first one's cookies: its request logs null for
        // Cookie.
        XFormsProcessor other = processor();
        other.process(base + "data.xml");
        assertTrue((String) requests.get(1), ((String) requests.get(1)).contains("| null |"));
    }
}
