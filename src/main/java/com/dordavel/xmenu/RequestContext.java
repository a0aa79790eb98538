package com.dordavel.xmenu;

import com.dordavel.config.Context;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface to request parameters, session and request attributes:<br/>
 * <ul>
 * <li>param:{name} goes to request parameters.</li>
 * <li>multiparam:{name} goes to request parameter values as a list.</li>
 * <li>request:{name} goes to request attributes.</li>
 * <li>session:{name} goes to session attributes.</li>
 * <li>{namespace}:{name} goes to request attribute with name <em>namespace</em>.
 * If it exists and is a Context then pass the <em>name</em> to it.</li>
 * <li>If none of above happens returns null.</li>
 * </ul>
 */
public class RequestContext
    implements Context
{

    private HttpServletRequest request;

    public RequestContext( HttpServletRequest request )
    {
        this.request = request;
    }

    /**
     * Splits at the first colon only, so the key may itself contain colons. "request:a:b" reads
     * attribute "a:b". A null name or one without a colon gives null.
     */
    public Object get( String name )
    {
        if ( name == null ) {
            return null;
        }
        int idx = name.indexOf( ":" );
        if ( idx == -1 ) {
            return null;
        }
        String nameSpace = name.substring( 0, idx );
        String key = name.substring( idx + 1 );
        if ( "param".equals( nameSpace ) ) {
            return request.getParameter( key );
        }
        if ( "multiparam".equals( nameSpace ) ) {
            String[] values = request.getParameterValues( key );
            // An absent parameter gives null, not an empty list.
            return values == null ? null : Arrays.asList( values );
        }
        if ( "request".equals( nameSpace ) ) {
            return request.getAttribute( key );
        }
        if ( "session".equals( nameSpace ) ) {
            // getSession() creates a session when the request has none.
            return request.getSession().getAttribute( key );
        }
        // Any other prefix names a request attribute. It is consulted only if it is a Context;
        // otherwise the result is null.
        Object o = request.getAttribute( nameSpace );
        if ( o instanceof Context ) {
            return ( (Context) o ).get( key );
        } else {
            return null;
        }
    }

}
