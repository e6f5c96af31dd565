/*
 * Sends one HTTP or HTTPS request and caches its answer: the output stream buffers the body, and
 * the first getInputStream or close calls send. send retries after a 401 with Basic credentials
 * from askLogin, and on each attempt adds the matching cookies from the processor's jar and stores
 * those the response sets. Jars live in a static weak map keyed by processor, so all locators of
 * one processor share cookies.
 */
package com.novell.xforms.xlink;

import com.novell.xforms.common.XFormsException;
import com.novell.xforms.processor.XFormsAuthenticationEvent;
import com.novell.xforms.processor.XFormsProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.xml.utils.URI;

/**
 * The http and https schemes. What is written to the output stream is the request body; the
 * request is sent when the answer is first read, or on close. Logins are asked of the
 * processor's listeners, https certificates are checked by the processor, and cookies are kept
 * per processor.
 */
public class HttpLocator extends Locator
{
	/** The cookie jars, one per processor. */
	private static final Map jars = new WeakHashMap();

	/**
	 * May be null: then no socket factory is set, a 401 fails at once, and cookies go to the jar
	 * kept under the null key, which WeakHashMap allows.
	 */
	private final XFormsProcessor processor;
	private ByteArrayOutputStream body;
	/**
	 * Once set, send is not called again; each getInputStream wraps the same bytes in a new
	 * stream.
	 */
	private byte[] answer;

	HttpLocator( XFormsProcessor processor, URI uri )
	{
		super( uri );
		this.processor = processor;
	}

	/**
	 * Keeps a cookie for the processor's later requests to that domain, port and path.
	 */
	public static void setCookie( XFormsProcessor processor, String domain, int port, String path,
	                              String name, String value )
	{
		// Entries are {domain, port, path, name, value}; one with the same domain (ignoring case),
		// path and name is replaced whatever its port.
		List jar = getJar( processor );
		synchronized ( jar )
		{
			for ( Iterator i = jar.iterator(); i.hasNext(); )
			{
				String[] c = (String[]) i.next();
				if ( c[0].equalsIgnoreCase( domain ) && c[2].equals( path ) && c[3].equals( name ) )
					i.remove();
			}
			jar.add( new String[] { domain, String.valueOf( port ), path, name, value } );
		}
	}

	private static List getJar( XFormsProcessor processor )
	{
		// Lookup and creation share one lock, so a processor never gets two jars; each jar is then
		// locked on its own.
		synchronized ( jars )
		{
			List jar = (List) jars.get( processor );
			if ( jar == null )
				jars.put( processor, jar = new ArrayList() );
			return jar;
		}
	}

	public OutputStream getOutputStream()
	{
		if ( body == null )
			body = new ByteArrayOutputStream();
		return body;
	}

	public InputStream getInputStream() throws XFormsException
	{
		if ( answer == null )
			answer = send();
		return new ByteArrayInputStream( answer );
	}

	public void close() throws IOException
	{
		if ( answer == null )
		{
			try
			{
				answer = send();
			}
			catch ( XFormsException e )
			{
				throw new IOException( e.getMessage() );
			}
		}
	}

	private int getPort()
	{
		return uri.getPort() != -1 ? uri.getPort() : "https".equalsIgnoreCase( uri.getScheme() ) ? 443 : 80;
	}

	private byte[] send() throws XFormsException
	{
		String credentials = null;
		// Each 401 loops with failed one higher; the loop ends only by returning the body or by an
		// exception.
		for ( int failed = 0; ; failed++ )
		{
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL( uri.toString() ).openConnection();
				if ( connection instanceof HttpsURLConnection && processor != null )
					( (HttpsURLConnection) connection ).setSSLSocketFactory( processor.getProcessorSpecificSocketFactory() );
				connection.setInstanceFollowRedirects( true );
				connection.setRequestMethod( method );
				if ( contentType != null )
					connection.setRequestProperty( "Content-Type", contentType );
				if ( credentials != null )
					connection.setRequestProperty( "Authorization", "Basic " + credentials );
				// Computed anew each attempt, so cookies set by a 401 response go with the retry.
				String cookies = getCookies();
				if ( cookies.length() > 0 )
					connection.setRequestProperty( "Cookie", cookies );
				// A GET never sends the buffered body.
				if ( body != null && !"GET".equals( method ) )
				{
					connection.setDoOutput( true );
					OutputStream out = connection.getOutputStream();
					out.write( body.toByteArray() );
					out.close();
				}
				int status = connection.getResponseCode();
				// Cookies are kept before the status is checked, so error responses can set them
				// too.
				keepCookies( connection );
				if ( status == HttpURLConnection.HTTP_UNAUTHORIZED )
				{
					String challenge = connection.getHeaderField( "WWW-Authenticate" );
					connection.disconnect();
					// A null result retries without Authorization; askLogin throws on a later
					// null.
					credentials = askLogin( challenge, failed );
					continue;
				}
				// This XFormsException is not an IOException, so it passes the catch below.
				if ( status >= 400 )
				{
					String message = connection.getResponseMessage();
					connection.disconnect();
					throw new XFormsException( "HTTP " + status + " " + message + " from " + uri );
				}
				InputStream in = connection.getInputStream();
				try
				{
					ByteArrayOutputStream read = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for ( int n; ( n = in.read( buffer ) ) != -1; )
						read.write( buffer, 0, n );
					return read.toByteArray();
				}
				finally
				{
					in.close();
				}
			}
			catch ( IOException e )
			{
				// Connection, write and read failures all surface as URINotFoundException.
				throw new URINotFoundException( "Cannot reach " + uri + ": " + e.getMessage(), e );
			}
		}
	}

	/**
	 * Asks the listeners for a login; gives the Basic credentials (null for none yet), or throws
	 * when they cancel.
	 */
	private String askLogin( String challenge, int failed ) throws XFormsException
	{
		if ( processor == null )
			throw new XFormsException( "Authentication needed for " + uri );
		String realm = "";
		int at = challenge == null ? -1 : challenge.indexOf( "realm=" );
		if ( at != -1 )
			realm = challenge.substring( at + 6 ).replaceAll( "^\"|\".*$", "" );
		XFormsAuthenticationEvent event = new XFormsAuthenticationEvent( processor );
		event.setRealm( realm );
		event.setURL( uri.getScheme() + "://" + uri.getHost() + ":" + getPort() );
		event.setFailedAttemps( failed );
		processor.fireAuthenticationEvent( event );
		// A listener may give no login on the first attempt (nothing cached yet) and ask on the next.
		if ( event.isCancel() || ( event.getUserName() == null && failed > 0 ) )
			throw new XFormsException( "Authentication cancelled for " + uri );
		if ( event.getUserName() == null )
			return null;
		// A missing password becomes empty, giving user: before encoding.
		String login = event.getUserName() + ":" + ( event.getPassword() == null ? "" : event.getPassword() );
		return Base64.getEncoder().encodeToString( login.getBytes() );
	}

	private String getCookies()
	{
		StringBuffer header = new StringBuffer();
		String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
		String host = uri.getHost().toLowerCase();
		List jar = getJar( processor );
		synchronized ( jar )
		{
			for ( Iterator i = jar.iterator(); i.hasNext(); )
			{
				String[] c = (String[]) i.next();
				String domain = c[0].toLowerCase();
				boolean domainMatch = host.equals( domain ) || host.endsWith( domain.startsWith( "." ) ? domain : "." + domain );
				// Stored port -1 matches any port, and keepCookie always stores -1.
				boolean portMatch = "-1".equals( c[1] ) || String.valueOf( getPort() ).equals( c[1] );
				if ( domainMatch && portMatch && path.startsWith( c[2] ) )
					header.append( header.length() > 0 ? "; " : "" ).append( c[3] ).append( '=' ).append( c[4] );
			}
		}
		return header.toString();
	}

	private void keepCookies( HttpURLConnection connection )
	{
		for ( Iterator fields = connection.getHeaderFields().entrySet().iterator(); fields.hasNext(); )
		{
			Map.Entry field = (Map.Entry) fields.next();
			// The status line's null key fails equalsIgnoreCase and is skipped.
			if ( "Set-Cookie".equalsIgnoreCase( (String) field.getKey() ) )
				for ( Iterator values = ( (List) field.getValue() ).iterator(); values.hasNext(); )
					keepCookie( (String) values.next() );
		}
	}


	private void keepCookie( String header )
	{
		String[] parts = header.split( ";" );
		int eq = parts[0].indexOf( '=' );
		// No '=' or an empty name drops the cookie.
		if ( eq < 1 )
			return;
		String domain = uri.getHost();
		// Without attributes a cookie gets the request host and path /, not the request path.
		String path = "/";
		for ( int p = 1; p < parts.length; p++ )
		{
			String[] attribute = parts[p].trim().split( "=", 2 );
			if ( attribute.length == 2 && attribute[0].equalsIgnoreCase( "domain" ) )
			{
				String d = attribute[1].trim().toLowerCase();
				if ( d.startsWith( "." ) )
					d = d.substring( 1 );
				String h = uri.getHost().toLowerCase();
				// A Domain is taken only if it equals the host or is a parent of it; it is stored
				// as written, leading dot included, and getCookies accepts both forms.
				if ( d.length() > 0 && ( h.equals( d ) || h.endsWith( "." + d ) ) )
					domain = attribute[1];
			}
			else if ( attribute.length == 2 && attribute[0].equalsIgnoreCase( "path" ) )
				path = attribute[1];
		}
		// Only Domain and Path are read from the attributes; name and value are trimmed.
		setCookie( processor, domain, -1, path, parts[0].substring( 0, eq ).trim(), parts[0].substring( eq + 1 ).trim() );
	}
}
