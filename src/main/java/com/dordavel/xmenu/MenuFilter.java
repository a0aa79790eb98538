/*
 * Servlet filter that wraps each HTTP page in a generated menu. init instantiates a
 * MenuBuilderFactory named by an init parameter and hands it settings through a Context;
 * getMenuBuilder then caches the builder it produces and recreates it once the expiration period
 * has elapsed. For each request, doFilter asks the builder for a Menu and passes it a
 * FilterHtmlGenerator, which runs the rest of the chain into a buffer and returns the captured
 * page as HTML. It then either renders the menu, sends 404 or passes the request through
 * untouched. MenuNavigator answers "path:" and "id:" expressions against the menu, which doFilter
 * stores as a request attribute; it can only answer them after that attribute is set.
 */
package com.dordavel.xmenu;

import antlr.TokenStreamException;

import com.dordavel.config.Context;
import com.dordavel.config.DomConfigFactory;
import com.dordavel.xmenu.util.HtmlParser;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Build and render HTML menu for servlet-processed HTML page.
 * Accepts following init parameters:
 * <dl><dt><tt>menu-builder-factory</tt></dt><dd>fully-qualified name of the {@link MenuBuilderFactory} implementation</dd>
 * <dt><tt>menu-builder-factory-uri</tt></dt><dd>uri of menu configuration, passed to the factory as <tt>uri</tt></dd>
 * <dt><tt>menu-builder-factory-url</tt></dt><dd>passed to the factory as <tt>url</tt></dd>
 * <dt><tt>menu-builder-expiration-period</tt></dt><dd>period in milliseconds after which a new menu builder
 * is created</dd>
 * <dt><tt>parse</tt></dt><dd>"yes" to split generated HTML into head and body, default is "no"</dd>
 * </dl>
 * <p>If menu can't be built the request is passed down the chain. If request doesn't match any
 * menu item then 404 is sent. Otherwise menu is stored in request attribute named after
 * {@link Menu} class and rendered to the response.
 * A {@link MenuNavigator} is accessible by key <i>xmenu</i> in request object.</p>
 */
public class MenuFilter
    implements Filter
{

    /**
     * Both attribute names carry the fully qualified class name as a prefix, e.g.
     * "com.dordavel.xmenu.MenuFilter:menudocument", so they cannot clash with plain request
     * attribute names.
     */
    public static final String MENU_DOCUMENT_ATTRIBUTE = MenuFilter.class.getName() + ":menudocument";
    public static final String MENU_LAST_MODIFIED_ATTRIBUTE = MenuFilter.class.getName() + ":lastmodified";

    /**
     * Shared with the inner classes: FilterHtmlGenerator and MenuNavigator log their warnings
     * through this logger.
     */
    static Logger logger = Logger.getLogger( MenuFilter.class );

    /**
     * <p>An instance of the filter configuration object for this filter.</p>
     */
    private FilterConfig filterConfig = null;
    /**
     * Set only by init, and only when the "menu-builder-factory" parameter is present; while it is
     * null, getMenuBuilder returns null and every request passes straight down the chain.
     */
    private MenuBuilderFactory menuBuilderFactory;
    private MenuBuilder menuBuilder;
    /**
     * Time in milliseconds of the last factory call; getMenuBuilder compares it with
     * menuBuilderExpirationPeriod.
     */
    private long menuBuilderTimeStamp;
    /**
     * Stays 0 unless the init parameter parses as a long; any value of 0 or less means a cached
     * builder is never replaced.
     */
    private long menuBuilderExpirationPeriod;
    private boolean parse;

    static Logger generatorLogger = Logger.getLogger( FilterHtmlGenerator.class );

    /**
     * Returns the cached builder, creating it on first use and again once the expiration period
     * has passed, or null without a factory. A null result from the factory is not cached as a
     * success: menuBuilder stays null, so the next call asks the factory again.
     */
    private MenuBuilder getMenuBuilder()
        throws MenuException
    {
        if ( menuBuilderFactory == null ) {
            return null;
        }
        if ( menuBuilder == null ) {
            logger.info( "Creating new menu builder" );
            menuBuilder = menuBuilderFactory.newMenuBuilder();
            menuBuilderTimeStamp = System.currentTimeMillis();
            if ( menuBuilder == null ) {
                logger.warn( "Menu builder factory returned null" );
            }
            return menuBuilder;
        }
        // The comparison is strict: with a period of 1000 and a builder created at 5000, a call at
        // 6000 keeps it and a call at 6001 builds a new one.
        if ( menuBuilderExpirationPeriod > 0 && ( System.currentTimeMillis() - menuBuilderTimeStamp ) > menuBuilderExpirationPeriod ) {
            logger.info( "Creating new menu builder" );
            menuBuilder = menuBuilderFactory.newMenuBuilder();
            menuBuilderTimeStamp = System.currentTimeMillis();
            if ( menuBuilder == null ) {
                logger.warn( "Menu builder factory returned null" );
            }
        }
        return menuBuilder;
    }

    /**
     * Any failure to load, instantiate or configure the factory is rethrown as ServletException,
     * so the filter cannot start half-configured.
     */
    public void init( FilterConfig filterConfig )
        throws ServletException
    {
        logger.info( "Initializing menu filter" );
        this.filterConfig = filterConfig;
        // With a null config, the factory stays null and parse stays false, so the filter only
        // passes requests through.
        if ( filterConfig != null ) {
            logger.debug( "MenuFilter: Initializing filter" );
            if ( filterConfig.getInitParameter( "menu-builder-factory" ) == null ) {
                logger.warn( "Menu builder factory is not defined!!!" );
            } else {
                logger.debug( "Creating menu builder factory " + filterConfig.getInitParameter( "menu-builder-factory" ) );
                try {
                    // Class.newInstance needs a public no-argument constructor; its failure lands
                    // in the catch below.
                    menuBuilderFactory = (MenuBuilderFactory) Class.forName(
                        filterConfig.getInitParameter( "menu-builder-factory" ) ).newInstance();
                    // The factory gets its settings through this Context, which answers only
                    // "filterConfig", "uri" and "url" and returns null for any other name.
                    DomConfigFactory.inject( menuBuilderFactory, new Context() {
                        public Object get( String name )
                        {
                            if ( "filterConfig".equals( name ) ) {
                                return filterConfig;
                            }
                            if ( "uri".equals( name ) ) {
                                return filterConfig.getInitParameter( "menu-builder-factory-uri" );
                            }
                            if ( "url".equals( name ) ) {
                                return filterConfig.getInitParameter( "menu-builder-factory-url" );
                            }
                            return null;
                        }
                    } );
                    // Read only after the factory was built; a non-numeric value is ignored and
                    // the period keeps its previous value, initially 0.
                    String expirationPeriodValue = filterConfig.getInitParameter( "menu-builder-expiration-period" );
                    if ( expirationPeriodValue != null ) {
                        try {
                            menuBuilderExpirationPeriod = Long.parseLong( expirationPeriodValue );
                        } catch ( NumberFormatException e ) {
                            //ignore
                        }
                    }
                } catch ( Exception e ) {
                    logger.error( "Can't create menu builder factory", e );
                    throw new ServletException( "Can't create menu builder factory", e );
                }
            }
            // The match is exact and case-sensitive, so "Yes" or "true" leave parsing off.
            parse = "yes".equals( filterConfig.getInitParameter( "parse" ) );
        }
    }

    /**
     * The steps run in a fixed order: find a builder, check exclusion, publish the navigator,
     * build, publish the menu, then render or reject.
     */
    public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain )
        throws IOException, ServletException
    {
        logger.debug( "MenuFilter:doFilter() " );
        // Non-HTTP traffic cannot be matched against menu URIs, so it goes down the chain
        // unchanged.
        if ( !( request instanceof HttpServletRequest && response instanceof HttpServletResponse ) ) {
            logger.debug( "Not an HTTP request/response - doing nothing" );
            chain.doFilter( request, response );
        } else {
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            HttpServletResponse httpResponse = (HttpServletResponse) response;
            logRequest( httpRequest );
            try {
                // A MenuException from getMenuBuilder or buildMenu is caught at the outer handler,
                // which passes the request down the chain without a menu.
                MenuBuilder menuBuilder = getMenuBuilder();
                if ( menuBuilder == null ) {
                    logger.debug( "Menu builder == null - doing nothing" );
                    chain.doFilter( request, response );
                    return;
                }
                // Excluded requests get neither the "xmenu" navigator nor the menu attribute.
                if ( menuBuilder.isExcluded( httpRequest ) ) {
                    logger.debug( "Excluded from menu builder - doing nothing" );
                    chain.doFilter( request, response );
                    return;
                }
                // Published before buildMenu, so anything the builder runs while building,
                // including the downstream chain if it calls the generator, can already find the
                // navigator.
                request.setAttribute("xmenu", new MenuNavigator(httpRequest));
                Menu menu = menuBuilder.buildMenu( httpRequest, new FilterHtmlGenerator( httpResponse, chain, parse ) );
                // Stored even when null; MenuNavigator reads this attribute for "path:/" and "id:"
                // lookups.
                request.setAttribute( Menu.class.getName(), menu);
                if ( menu == null ) {
                    // When the builder reports no URI, a plain-text message is written without
                    // calling sendError.
                    if ( menuBuilder.getUri() == null ) {
                        httpResponse.getWriter().write( "Invalid request URI" );
                        return;
                    }
                    // The query string is kept in the message, e.g. "/shop/list?page=2" rather
                    // than "/shop/list".
                    String requestURI = httpRequest.getRequestURI();
                    String queryString = httpRequest.getQueryString();
                    if ( queryString != null ) {
                        requestURI = requestURI + "?" + queryString;
                    }
                    logger.error( requestURI + " didn't match, sending 404 error" );
                    httpResponse.sendError( HttpServletResponse.SC_NOT_FOUND, "URI '" + requestURI + "' didn't match any menu item" );
                } else {
                    // Expires of 0 is the epoch, so the page is already stale; together with a
                    // Last-Modified of now, this keeps clients from reusing a cached menu page.
                    httpResponse.setDateHeader( "Expires", 0 );
                    httpResponse.setDateHeader( "Last-Modified", System.currentTimeMillis() );
                    try {
                        menu.render( httpRequest, httpResponse );
                    } catch ( MenuException e ) {
                        // Walks to the innermost cause: for a MenuException wrapping an
                        // IOException that wraps X, the ServletException carries X, while the
                        // servlet context log gets the full chain.
                        Throwable rootCause = e;
                        while ( rootCause.getCause() != null ) {
                            rootCause = rootCause.getCause();
                        }
                        filterConfig.getServletContext().log( "Rendering error", e );
                        throw new ServletException( "Rendering error", rootCause );
                    }
                }
            } catch ( MenuException e ) {
                logger.error( "Unable to build menu", e );
                chain.doFilter( request, response );
            }
        }
    }

    public FilterConfig getFilterConfig()
    {
        return this.filterConfig;
    }

    /**
     * Only replaces the stored config; factory, expiration period and parse flag keep the values
     * read by init.
     */
    public void setFilterConfig( FilterConfig filterConfig )
    {
        this.filterConfig = filterConfig;
    }

    public void destroy()
    {
    }

    public String toString()
    {
        if ( this.filterConfig == null ) {
            return ( "MenuFilter()" );
        }
        StringBuffer sb = new StringBuffer( "MenuFilter(" );
        sb.append( this.filterConfig );
        sb.append( ")" );
        return ( sb.toString() );
    }

    /**
     * Returns at once unless debug logging is on, so the request is only walked when the output
     * would be kept.
     */
    public static void logRequest( HttpServletRequest request )
    {
        if ( !logger.isDebugEnabled() ) {
            return;
        }
        logger.debug( "URI: " + request.getRequestURI());
        logger.debug( "Context path: " + request.getContextPath() );
        logger.debug( "Request parameters:" );
        for ( Enumeration enm = request.getParameterNames(); enm.hasMoreElements(); ) {
            String param = (String) enm.nextElement();
            logger.debug( "\t" + param + "=" + request.getParameter( param ) );
        }
        logger.debug( "Request attributes:" );
        for ( Enumeration enm = request.getAttributeNames(); enm.hasMoreElements(); ) {
            String attribute = (String) enm.nextElement();
            logger.debug( "\t" + attribute + "= [" + request.getAttribute( attribute ).getClass().getName() + "] " + request.getAttribute( attribute ) );
        }
        logger.debug( "Session attributes:" );
        // HttpServletRequest.getSession() creates a session when none exists, so with debug
        // logging on this loop can start one.
        for ( Enumeration enm = request.getSession().getAttributeNames(); enm.hasMoreElements(); ) {
            String attribute = (String) enm.nextElement();
            logger.debug( "\t" + attribute + "= [" + request.getSession().getAttribute( attribute ).getClass().getName() + "] " + request.getSession().getAttribute( attribute ) );
        }
    }

    /**
     * Inner class bound to one request: it keeps that request's response and remaining chain, so a
     * new instance is created in each doFilter call.
     */
    class FilterHtmlGenerator
        implements HtmlGenerator
    {

        private HttpServletResponse response;
        FilterChain chain;
        private boolean parse;

        FilterHtmlGenerator( HttpServletResponse response, FilterChain chain, boolean parse )
        {
            this.response = response;
            this.chain = chain;
            this.parse = parse;
        }

        public HTML generate( HttpServletRequest request, HtmlGenerator bgChain )
            throws IOException, ServletException
        {
            // The downstream chain writes into the wrapper instead of the real response, and its
            // captured text becomes the page content that the menu wraps.
            final ResponseWrapper wrappedResponse = new ResponseWrapper( response );
            chain.doFilter( request, wrappedResponse );
            // Head starts as null; it is set only when parsing yields a body.
            HTML ret = new HTML( null, wrappedResponse.getResponseString() );
            // With parsing on, HtmlParser splits the text into head and body writers; if it writes
            // nothing to the body writer, the original text stays as the body and the head stays
            // null.
            if ( parse ) {
                StringWriter bodyWriter = new StringWriter();
                StringWriter headWriter = new StringWriter();
                try {
                    HtmlParser.parse( new StringReader( ret.getBody() ), headWriter, bodyWriter, null );
                    bodyWriter.close();
                    String newBody = bodyWriter.toString();
                    if ( newBody.length() > 0 ) {
                        ret.setBody( newBody );
                        headWriter.close();
                        ret.setHead( headWriter.toString() );
                    }
                } catch ( TokenStreamException e ) {
                    logger.warn( "Token stream exception in parsing " + ret.getBody() + "\n passing unparsed text to body", e );
                }
            }
            return ret;
        }

    }

    /**
     * Resolves expressions such as "id:home.href" or "path:../news.anchor(More|page=2)" by reading
     * the menu and matched item from request attributes on every call, so each answer reflects
     * those attributes as they are at call time.
     */
    public static class MenuNavigator implements Context {
        private HttpServletRequest request;

        MenuNavigator(HttpServletRequest request) {
            this.request = request;
        }
        //path:<path>.<item property> or id:<id>.<item property>
        //path: is relative to the matched item, path:/ to the menu
        //path elements are item names, ".." or "."
        //property may be an Item property, anchor(text|query) or action(name|query)
        public Object get(String path) {
            // The last dot separates the item path from the property: "path:./sub.href" gives the
            // path "./sub" and the property "href"; an expression without a dot is rejected.
            int idx = path.lastIndexOf(".");
            if(idx == -1) {
                logger.warn("Invalid menu path: " + path);
                return null;
            }
            Item item;
            // Must be tested before "path:", which it also starts with; the menu attribute serves
            // as the root item.
            if(path.startsWith("path:/")) {
                item = findByPath((Item) request.getAttribute(Menu.class.getName()), path.substring("path:/".length(), idx));
            } else if(path.startsWith("path:")) {
                // Relative paths start at the item stored under Item's class name plus ":MATCHED",
                // and resolve to null when no item has been stored there.
                item = findByPath(getMatched(), path.substring("path:".length(), idx));
            } else if(path.startsWith("id:")) {
                item = findById(path.substring("id:".length(), idx));
            } else {
                logger.warn("Invalid menu path: " + path);
                return null;
            }
            // The property is trimmed; each simple property below yields null when no item was
            // found.
            String property = path.substring(idx + 1).trim();
            if("description".equals(property)) {
                return item == null ? null : item.getDescription();
            }
            if("name".equals(property)) {
                return item == null ? null : item.getName();
            }
            if("href".equals(property)) {
                return item == null ? null : item.getHref();
            }
            if("help".equals(property)) {
                return item == null ? null : item.getHelpURI();
            }
            if("title".equals(property)) {
                return item == null ? null : item.getHint();
            }
            if("target".equals(property)) {
                return item == null ? null : item.getTarget();
            }
            // A plain "anchor" with no item found yields an empty string, not null, so it can be
            // inserted directly into markup.
            if("anchor".equals(property)) {
                return item == null ? "" : item.toHtml(request, null, null);
            }
            // "anchor(Home|a=1)" gives the text "Home" and the query "a=1"; a blank text or query
            // becomes null, and when no item is found, the text itself is returned.
            if(property.startsWith("anchor(") && property.endsWith(")")) {
                String text = property.substring("anchor(".length(), property.length() - 1);
                int pidx = text.indexOf("|");
                String queryString =  pidx == -1 ? null : text.substring(pidx + 1);
                if(queryString != null && queryString.trim().length() == 0) {
                    queryString = null;
                }
                if(pidx != -1) {
                    text = text.substring(0, pidx);
                }
                return item == null ? text : item.toHtml(request, text.trim().length() == 0 ? null : text, queryString);
            }
            // The text before "|" names the action and is passed to getAction untrimmed; a missing
            // item or an unknown action yields "".
            if(property.startsWith("action(") && property.endsWith(")")) {
                if(item == null) {
                    return "";
                }
                String text = property.substring("action(".length(), property.length() - 1);
                int pidx = text.indexOf("|");
                String queryString =  pidx == -1 ? null : text.substring(pidx + 1);
                if(queryString != null && queryString.trim().length() == 0) {
                    queryString = null;
                }
                if(pidx != -1) {
                    text = text.substring(0, pidx);
                }
                Action action = item.getAction(text);
                if(action == null) {
                    return "";
                }
                return action.toHtml(request, null, queryString);
            }
            // An unrecognised property yields null after a warning, unlike the empty string of the
            // anchor and action forms.
            logger.warn("Invalid menu property: " + path);
            return null;
        }

        private Item getMatched() {
            return (Item) request.getAttribute(Item.class.getName() + ":MATCHED");
        }

        private Item findById(String id) {
            return ((Item)request.getAttribute(Menu.class.getName())).findById(id);
        }

        /**
         * Consumes one "/"-separated element per recursive call: from item A, "../B/." goes to A's
         * parent, then its sub-item B, then B itself; a null parent or an unknown name ends the
         * walk with null.
         */
        private Item findByPath(Item root, String path) {
            if(root == null) {
                return null;
            }
            if(path == null) {
                return null;
            }
            int idx = path.indexOf('/');
            String pathElement = idx == -1 ? path : path.substring(0, idx);
            if("..".equals(pathElement)) {
                return idx == -1 ? root.getParent() : findByPath(root.getParent(), path.substring(idx + 1));
            }
            if(".".equals(pathElement)) {
                return idx == -1 ? root : findByPath(root, path.substring(idx + 1));
            }
            Item si = root.getSubItem(pathElement);
            if(si == null) {
                return null;
            }
            return idx == -1 ? si : findByPath(si, path.substring(idx + 1));
        }

    }
}
