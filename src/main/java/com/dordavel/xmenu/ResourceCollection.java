/*
 * Request matcher that holds only when all of its parts match: any include, no exclude, the listed
 * roles if any were given, and every permission. It is built either from ready-made matcher
 * collections or from the include, exclude, role and permission child elements of a DOM element
 * read through XPath. It also carries an integer weight.
 */
package com.dordavel.xmenu;

import com.dordavel.xmenu.matchers.AndRequestMatcher;
import com.dordavel.xmenu.matchers.NotRequestMatcher;
import com.dordavel.xmenu.matchers.OrRequestMatcher;
import com.dordavel.xmenu.matchers.PermissionMatcher;
import com.dordavel.xmenu.matchers.RoleMatcher;
import com.dordavel.xmenu.matchers.UriMatcher;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Favors <em>exclude</em>s over <em>include</em>s. If no <em>exclude</em>s matched -
 * matches if any of <em>include</em>s matches. If none of <em>include</em> matches
 * - doesn't match.
 */
public class ResourceCollection
    extends AndRequestMatcher
{

    static Logger logger = Logger.getLogger( ResourceCollection.class );
    private int weight;

    public ResourceCollection( Collection includeMatchers, Collection excludeMatchers, Collection roles, int weight )
    {
        // Parts are added in a fixed order: includes, then negated excludes, then roles.
        addMatcher( includeMatchers == null ? new OrRequestMatcher() : new OrRequestMatcher( includeMatchers ) );
        addMatcher( new NotRequestMatcher( excludeMatchers == null ? new OrRequestMatcher() : new OrRequestMatcher( excludeMatchers ) ) );
        // A null or empty role collection adds no role check, so no role restriction applies.
        if ( roles != null && !roles.isEmpty() ) {
            addMatcher( new RoleMatcher( roles ) );
        }
        this.weight = weight;
    }

    public ResourceCollection( Element holder, String baseUri, CachedXPathAPI cxpa )
        throws MenuException
    {
        // Callers can pass a shared CachedXPathAPI so that repeated lookups on the same document
        // reuse its cache; otherwise a new one is made.
        if ( cxpa == null ) {
            cxpa = new CachedXPathAPI();
        }
        try {
            OrRequestMatcher includes = new OrRequestMatcher();
            // Each include child becomes a UriMatcher resolved against baseUri, and they are
            // joined by OR.
            NodeIterator nit = cxpa.selectNodeIterator( holder, "include" );
            Element el;
            while ( ( el = (Element) nit.nextNode() ) != null ) {
                includes.addMatcher( UriMatcher.newMatcher( el, baseUri, cxpa ) );
            }
            addMatcher( includes );
            OrRequestMatcher excludes = new OrRequestMatcher();
            nit = cxpa.selectNodeIterator( holder, "exclude" );
            while ( ( el = (Element) nit.nextNode() ) != null ) {
                excludes.addMatcher( UriMatcher.newMatcher( el, baseUri, cxpa ) );
            }
            addMatcher( new NotRequestMatcher( excludes ) );
            Set roles = new HashSet();
            nit = cxpa.selectNodeIterator( holder, "role" );
            while ( ( el = (Element) nit.nextNode() ) != null ) {
                // A role's name is the text content of its element; the Set drops duplicates.
                roles.add( cxpa.eval( el, "text()" ).toString() );
            }
            if ( !roles.isEmpty() ) {
                addMatcher( new RoleMatcher( roles ) );
            }
            // Each permission element becomes its own part of the AND, so every listed type and
            // action must match.
            nit = cxpa.selectNodeIterator( holder, "permission" );
            Element permissionElement;
            while ( ( permissionElement = (Element) nit.nextNode() ) != null ) {
                addMatcher( new PermissionMatcher( permissionElement.getAttribute( "type" ), permissionElement.getAttribute( "action" ) ) );
            }
            // Without the attribute, the weight keeps the int default of 0; an unparsable value
            // such as "abc" also gives 0, with a warning.
            if ( holder.hasAttribute( "weight" ) ) {
                try {
                    weight = Integer.parseInt( holder.getAttribute( "weight" ) );
                } catch ( NumberFormatException e ) {
                    logger.warn( "Invalid weight value", e );
                    weight = 0;
                }
            }
        }
        catch ( TransformerException e ) {
            // XPath errors are wrapped so that callers handle a single MenuException.
            throw new MenuException( "Can't create ResourceCollection", e );
        }
    }

    public int getWeight()
    {
        return weight;
    }

}
