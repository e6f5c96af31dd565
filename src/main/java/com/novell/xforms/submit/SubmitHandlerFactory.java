package com.novell.xforms.submit;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsRuntimeException;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;

/**
 * A fabric for all submits.
 *
 * predefined submits
 * <table>
 *   <th><td>scheme</td>
 *   		 <td>method</td>
 *   </th>
 *   <tr><td>http</td><td>post</td></tr>
 *   <tr><td>http</td><td>put</td></tr>
 *   <tr><td>http</td><td>get</td></tr>
 *   <tr><td>http</td><td>urlencoded-post</td></tr>
 *   <tr><td>http</td><td>form-data-post</td></tr>
 *   <tr><td>http</td><td>multipart-post</td></tr>
 *   <tr><td>https</td><td>post</td></tr>
 *   <tr><td>https</td><td>put</td></tr>
 *   <tr><td>https</td><td>get</td></tr>
 *   <tr><td>https</td><td>urlencoded-post</td></tr>
 *   <tr><td>https</td><td>form-data-post</td></tr>
 *   <tr><td>https</td><td>multipart-post</td></tr>
 *   <tr><td>file</td><td>put</td></tr>
 *   <tr><td>file</td><td>get</td></tr>
 *   <tr><td>console</td><td>post</td></tr>
 *   <tr><td>console</td><td>get</td></tr>
 *   <tr><td>console</td><td>urlencoded-post</td></tr>
 * </table>
 *
 * Specification:
 * <a href="http://www.w3.org/TR/xforms/#submit-options">
 *			http://www.w3.org/TR/xforms/#submit-options</a><br>
 */
public class SubmitHandlerFactory {

    /**
     * Keys are "scheme:method" in lower case. Values are handler classes, and a new instance is
     * created for every request.
     */
    static protected Map handlers = new TreeMap();

    static Class  xmlSubmitHandlerClass;
    static Class  urlSubmitHandlerClass;
    /**
     * The static block below caches each class here so it is loaded once. If a class is missing,
     * classForName throws NoClassDefFoundError and the factory's class initialisation fails.
     */
    static Class  multiPartSubmitHandlerClass;

    static {
        // scheme console
        registrateSubmitHandler("console", "post",
            (xmlSubmitHandlerClass == null) ? (xmlSubmitHandlerClass = classForName("com.novell.xforms.submit.XMLSubmitHandler")) : xmlSubmitHandlerClass);
        // Unlike http and https, console get uses the XML handler, not the URL handler.
        registrateSubmitHandler("console", "get",
            (xmlSubmitHandlerClass == null) ? (xmlSubmitHandlerClass = classForName("com.novell.xforms.submit.XMLSubmitHandler")) : xmlSubmitHandlerClass);

        registrateSubmitHandler("console", "urlencoded-post",
            (urlSubmitHandlerClass == null) ? (urlSubmitHandlerClass = classForName("com.novell.xforms.submit.URLSubmitHandler")) : urlSubmitHandlerClass);


        // scheme http
        registrateSubmitHandler("http", "post",
            (xmlSubmitHandlerClass == null) ? (xmlSubmitHandlerClass = classForName("com.novell.xforms.submit.XMLSubmitHandler")) : xmlSubmitHandlerClass);
        registrateSubmitHandler("http", "put",
            (xmlSubmitHandlerClass == null) ? (xmlSubmitHandlerClass = classForName("com.novell.xforms.submit.XMLSubmitHandler")) : xmlSubmitHandlerClass);

        registrateSubmitHandler("http", "get",
            (urlSubmitHandlerClass == null) ? (urlSubmitHandlerClass = classForName("com.novell.xforms.submit.URLSubmitHandler")) : urlSubmitHandlerClass);

        registrateSubmitHandler("http", "urlencoded-post",
            (urlSubmitHandlerClass == null) ? (urlSubmitHandlerClass = classForName("com.novell.xforms.submit.URLSubmitHandler")) : urlSubmitHandlerClass);

        // Both multipart methods share one handler, which picks the body format from the method
        // name.
        registrateSubmitHandler("http", "multipart-post",
            (multiPartSubmitHandlerClass == null) ? (multiPartSubmitHandlerClass = classForName("com.novell.xforms.submit.MultiPartSubmitHandler")) : multiPartSubmitHandlerClass);
        registrateSubmitHandler("http", "form-data-post",
            (multiPartSubmitHandlerClass == null) ? (multiPartSubmitHandlerClass = classForName("com.novell.xforms.submit.MultiPartSubmitHandler")) : multiPartSubmitHandlerClass);


        // scheme https
        registrateSubmitHandler("https", "post",
            (xmlSubmitHandlerClass == null) ? (xmlSubmitHandlerClass = classForName("com.novell.xforms.submit.XMLSubmitHandler")) : xmlSubmitHandlerClass);
        registrateSubmitHandler("https", "put",
            (xmlSubmitHandlerClass == null) ? (xmlSubmitHandlerClass = classForName("com.novell.xforms.submit.XMLSubmitHandler")) : xmlSubmitHandlerClass);

        registrateSubmitHandler("https", "get",
            (urlSubmitHandlerClass == null) ? (urlSubmitHandlerClass = classForName("com.novell.xforms.submit.URLSubmitHandler")) : urlSubmitHandlerClass);

        registrateSubmitHandler("https", "urlencoded-post",
            (urlSubmitHandlerClass == null) ? (urlSubmitHandlerClass = classForName("com.novell.xforms.submit.URLSubmitHandler")) : urlSubmitHandlerClass);

        registrateSubmitHandler("https", "multipart-post",
            (multiPartSubmitHandlerClass == null) ? (multiPartSubmitHandlerClass = classForName("com.novell.xforms.submit.MultiPartSubmitHandler")) : multiPartSubmitHandlerClass);
        registrateSubmitHandler("https", "form-data-post",
            (multiPartSubmitHandlerClass == null) ? (multiPartSubmitHandlerClass = classForName("com.novell.xforms.submit.MultiPartSubmitHandler")) : multiPartSubmitHandlerClass);


        // scheme file
        registrateSubmitHandler("file", "put",
            (xmlSubmitHandlerClass == null) ? (xmlSubmitHandlerClass = classForName("com.novell.xforms.submit.XMLSubmitHandler")) : xmlSubmitHandlerClass);

        // file accepts only put and get. Any other method raises UnknownMethod.
        registrateSubmitHandler("file", "get",
            (urlSubmitHandlerClass == null) ? (urlSubmitHandlerClass = classForName("com.novell.xforms.submit.URLSubmitHandler")) : urlSubmitHandlerClass);
    }

    /**
     * create a specific SubmitHandler for the current scheme and method
     * @param uriScheme   like http or file
     * @param method      like post or get
     */
    static public  SubmitHandler createSubmitHandler(String uriScheme, String method)
            throws UnknownMethod {
        // A null node is passed; the node is used only in the error message.
        return createSubmitHandler(null, uriScheme, method);
    }

    /**
     * create a specific SubmitHandler for the current scheme and method
     * @param submissionNode  reference to the document node for error information
     * @param uriScheme   like http or file
     * @param method      like post or get
     */
    static public SubmitHandler createSubmitHandler(Node submissionNode, String uriScheme, String method)
                        throws UnknownMethod {

        // The key is lower-cased, so "HTTP" with "Post" finds "http:post". A null scheme or method
        // becomes the text "null" and matches nothing.
        Class  clazz = (Class)handlers.get((uriScheme + ":" + method).toLowerCase());

        if (clazz != null) {
            try {
                // The class needs a public no-argument constructor. Instantiation failures become
                // the unchecked XFormsRuntimeException, while an unregistered pair raises the
                // checked UnknownMethod.
                return (SubmitHandler)clazz.newInstance();
            } catch (InstantiationException ex) {
                throw new XFormsRuntimeException(method + " instantiation exception", ex);
            } catch (IllegalAccessException accexx) {
                throw new XFormsRuntimeException(method + " illegal access exception", accexx);
            }
        } else {
            throw new UnknownMethod("scheme='" + uriScheme + "' with method='" + method 
									+ "' on " + DomUtil.nodeToString(submissionNode) 
									+ " is not a valid combination");
        }
    }


    /**
     * return true if there is a SubmitHandler for the scheme and method
     * false else
     */
    static public  boolean hasSubmitHandler(String uriScheme, String method) {
        // Uses the same lower-cased key as the lookup, so a true result means createSubmitHandler
        // finds a class.
        return (handlers.containsKey((uriScheme + ":" + method).toLowerCase()));
    }


    /**
     * Register a specific SubmitHandler for the scheme
     *
     * @param    uriScheme          in a URI reference
     * @param    method           for a specific scheme, ie. HTTP allows POST
     * @param    handlerclass     which has to implement the interface SubmitHandler
     */
    static public void registrateSubmitHandler(String uriScheme, String method, Class handlerclass) {
        // A later registration for the same pair replaces the earlier one, including the built-in
        // ones. The class is not checked against SubmitHandler here; a wrong class fails only in
        // createSubmitHandler with a ClassCastException.
        handlers.put((uriScheme + ":" + method).toLowerCase(), handlerclass);
    }


    /**
     * Register a specific SubmitHandler for the scheme
     *
     * @param    uriScheme          in a URI reference
     * @param    method           for a specific scheme, ie. HTTP allows POST
     * @param    classname     which has full classname.
     */
    static public void registrateSubmitHandler(String uriScheme, String method, String classname) {
    	try {
	    	// Loaded through the thread's context class loader, unlike the built-in handlers,
	    	// which classForName loads with this class's own loader.
	    	Class	clazz = Thread.currentThread().getContextClassLoader().loadClass(classname);
	    	registrateSubmitHandler(uriScheme, method, clazz);
    	} catch (ClassNotFoundException ex) {
    		throw new IllegalArgumentException(classname 
	    		+ " could not be found using the Context Class Loader " 
	    		+ Thread.currentThread().getContextClassLoader());
    	}
    }


    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error because the static initialiser cannot throw checked exceptions.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
