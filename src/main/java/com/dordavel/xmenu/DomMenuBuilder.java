/*
 * Turns an XML menu element into a Menu for each servlet request. The constructor reads cache,
 * display and unmatched-request settings, palette colors, renderers and body generators from the
 * element with XPath, and the superclass builds the item tree. For each request, buildMenu gets a
 * Menu under the cache policy, copies it, matches the request string against the item builders,
 * records the matched path and request attributes, then fills the menu HTML from the chosen body
 * generator. The user principal is kept in the session, so per-principal caching and the menu's
 * principal name still work on requests that carry none.
 */
package com.dordavel.xmenu;

import com.dordavel.config.ConfigurationException;
import com.dordavel.config.Context;
import com.dordavel.config.DomConfigFactory;
import com.dordavel.xmenu.matchers.UriMatcher;

import java.io.IOException;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * This builder uses the DOM to hold an XML description of the
 * menu.
 *
 */
public class DomMenuBuilder extends DomItemBuilder implements MenuBuilder {
   static Logger logger = Logger.getLogger(DomMenuBuilder.class);

   /**
    * Values of cachePolicy, chosen by the cache-policy attribute: one menu shared by all requests,
    * one menu per principal name, or a new menu for every request.
    */
   public static final int CACHE_SINGULAR = 0;
   public static final int CACHE_PRINCIPAL = 1;
   public static final int CACHE_NONE = 2;

   /**
    * Built by the first request under CACHE_SINGULAR and then handed to every later request.
    */
   private MenuCacheEntry sharedMenu;
   private int cachePolicy = CACHE_SINGULAR;
   /**
    * Keyed by principal name, with a null key for requests that have no principal in the request
    * or session; guarded by synchronizing on the map itself.
    */
   private Map principalCache = new HashMap();

   private String width;
   private String height;
   private String leftMenuLevel;
   private String itemWidth;
   private String expandMode;
   private Collection palette = new LinkedList();

   /**
    * Incremented under the lock on this for each match, and the new value is stamped onto every
    * item builder on the matched path.
    */
   private long matchCounter;
   private String rendererNameParameter;
   private Map renderers = new HashMap();

   /**
    * Values of unmatchedPolicy: return no menu, reuse the last match with the page's own body, or
    * reuse the last match with the configured unmatched body generator.
    */
   private static final int UNMATCHED_REDIRECT = 0;
   private static final int UNMATCHED_PASS = 1;
   private static final int UNMATCHED_CUSTOM = 2;

   private int unmatchedPolicy = UNMATCHED_REDIRECT;

   /**
    * Shared by all requests; holds the result of the most recent match so unmatched requests can
    * reuse it; guarded by synchronizing on the collection.
    */
   private Collection lastMatchResult = new LinkedList();

   private HtmlGenerator unmatchedBodyGenerator;

   /**
    * Contents of this cache represent request strings that
    * are excluded from the menu.
    */
   private Set excludeCache = Collections.synchronizedSet(new HashSet());

   public DomMenuBuilder(Element holder, FilterConfig filterConfig, CachedXPathAPI cxpa) throws MenuException {
      // Java evaluates arguments left to right, so a null cxpa is replaced here before
      // createTocBodyGenerator runs, and that call and the rest of the constructor use the same
      // instance.
      super(
            holder,
            null,
            getDefaultUriPrefix(holder),
            getDefaultUriSuffix(holder),
            "xmenu",
            0, 0, filterConfig,
            null, cxpa == null ? (cxpa = new CachedXPathAPI()) : cxpa, createTocBodyGenerator(holder, cxpa, filterConfig), null
      );
      // Only "principal" and "none" are recognised; a missing or other value keeps CACHE_SINGULAR.
      if("principal".equals(holder.getAttribute("cache-policy"))) {
         this.cachePolicy = CACHE_PRINCIPAL;
      }
      else if("none".equals(holder.getAttribute("cache-policy"))) {
         this.cachePolicy = CACHE_NONE;
      }
      // Optional display settings; absent attributes stay null and are passed to Menu unchanged in
      // buildMenu.
      if(holder.hasAttribute("width")) width = holder.getAttribute("width");
      if(holder.hasAttribute("height")) height = holder.getAttribute("height");
      if(holder.hasAttribute("left-menu-level")) leftMenuLevel = holder.getAttribute("left-menu-level");
      if(holder.hasAttribute("renderer-name-parameter")) rendererNameParameter= holder.getAttribute("renderer-name-parameter");
      if(holder.hasAttribute("item-width")) itemWidth = holder.getAttribute("item-width");
      if(holder.hasAttribute("expand-mode")) expandMode = holder.getAttribute("expand-mode");

      try {
         // Collects the text of each palette/color child in document order.
         NodeIterator nit = cxpa.selectNodeIterator(holder, "palette/color");
         Element colorElement;
         while((colorElement = (Element)nit.nextNode()) != null) {
            palette.add(cxpa.eval(colorElement, "text()").toString());
         }
         // The factory's context answers only the name "filterConfig"; every other name resolves
         // to null.
         DomConfigFactory factory = new DomConfigFactory(
               getClass().getClassLoader(),
               new Context() {
                  public Object get(String name) {
                     return "filterConfig".equals(name) ? filterConfig : null;
                  }
               }
         );
         Node ubgn = cxpa.selectSingleNode(holder, "unmatched-body-generator");
         if(ubgn != null) {
            unmatchedBodyGenerator = (HtmlGenerator)factory.create(ubgn);
         }
         // "pass" and "custom" are mapped here; any other value keeps UNMATCHED_REDIRECT.
         if("pass".equals(holder.getAttribute("unmatched-policy"))) {
            unmatchedPolicy = UNMATCHED_PASS;
         }
         else if("custom".equals(holder.getAttribute("unmatched-policy"))) {
            unmatchedPolicy = UNMATCHED_CUSTOM;
         }
         // Renderers are keyed by their name attribute; an unnamed renderer goes under the null
         // key, and a later element with the same name replaces the earlier one.
         nit = cxpa.selectNodeIterator(holder, "renderer");
         Element rendererElement;
         while((rendererElement = (Element)nit.nextNode()) != null) {
            Renderer renderer = (Renderer)factory.create(rendererElement);
            renderers.put(
                  rendererElement.hasAttribute("name") ? rendererElement.getAttribute("name") : null,
                  renderer
            );
         }
      }
      catch (TransformerException e) {
         throw new MenuException("Can't load menu", e);
      }
      catch (ConfigurationException e) {
         throw new MenuException("Can't load menu", e);
      }
      // Falls back to the id "menu" when the configuration gives none.
      if(getId() == null) setId("menu");
   }

   /**
    * Creates the generator described by the toc-body-generator element of the holder
    * or null if there is no such element.
    *
    * @throws MenuException if any problems occurred during creating the generator
    */
   private static HtmlGenerator createTocBodyGenerator(Element holder, CachedXPathAPI cxpa, final FilterConfig filterConfig) throws MenuException {
      // This is static because it runs as a super() argument, before the instance exists. That is
      // also why it takes the class loader from the class literal instead of getClass().
      try {
         DomConfigFactory factory = new DomConfigFactory(
               DomMenuBuilder.class.getClassLoader(),
               new Context() {
                  public Object get(String name) {
                     return "filterConfig".equals(name) ? filterConfig : null;
                  }
               }
         );
         Node tbgn = cxpa.selectSingleNode(holder, "toc-body-generator");
         return tbgn == null ? null : (HtmlGenerator)factory.create(tbgn);
      }
      catch (TransformerException e) {
         throw new MenuException("Could not create tocBodyGenerator", e);
      }
      catch (ConfigurationException e) {
         throw new MenuException("Could not create tocBodyGenerator", e);
      }
   }

   private static String getDefaultUriPrefix(Element holder) {
      // A present but empty attribute yields "", the same as the default.
      return holder.hasAttribute("default-uri-prefix") ? holder.getAttribute("default-uri-prefix") : "";
   }

   private static String getDefaultUriSuffix(Element holder) {
      // Without the attribute the suffix is ".html".
      return holder.hasAttribute("default-uri-suffix") ? holder.getAttribute("default-uri-suffix") : ".html";
   }


   /**
    * Returns null when match finds no body generator, that is, for an unmatched request under the
    * redirect policy or the custom policy with no unmatched generator.
    */
   public Menu buildMenu(HttpServletRequest request, HtmlGenerator defaultBodyGenerator) throws MenuException, ServletException, IOException {
      setPrincipal(request);
      MenuCacheEntry ret;

      switch (cachePolicy) {
         case CACHE_PRINCIPAL:
            Principal principal = getPrincipal(request);
            String principalName = principal == null ? null : principal.getName();
            // Building inside the lock means concurrent first requests for one principal create
            // only one cached entry.
            synchronized (principalCache) {
               if((ret = (MenuCacheEntry)principalCache.get(principalName)) == null) {
                  ret = new MenuCacheEntry(buildMenu(request));
                  principalCache.put(principalName, ret);
               }
            }
            break;
         case CACHE_NONE:
            ret = new MenuCacheEntry(buildMenu(request));
            break;
         default:
            // Under CACHE_SINGULAR, or any unknown value, the first built menu is reused for all
            // principals.
            if(sharedMenu == null) sharedMenu = new MenuCacheEntry(buildMenu(request));
            ret = sharedMenu;
            break;
      }

      // The request gets its own copy of the cached menu, so its document, body and match path
      // are its own.
      Menu menu = ret.getMenu().copy();
      HtmlGenerator bodyGenerator = match(request, ret, menu, defaultBodyGenerator);
      if(bodyGenerator == null) return null;

      // Both attributes are set before generate runs, so the request passed to the body generator
      // already carries them.
      request.setAttribute(MenuFilter.MENU_DOCUMENT_ATTRIBUTE, menu.getDocument(request));
      request.setAttribute(Menu.class.getName(), menu);

      menu.setHTML(bodyGenerator.generate(request, defaultBodyGenerator));

      return menu;
   }

   /**
    * Looks up or computes the matches for the request string, applies the unmatched policy,
    * publishes the matched item, stamps and records the path from the root to the matched item,
    * and returns the body generator to use.
    */
   private HtmlGenerator match(HttpServletRequest request, MenuCacheEntry menuCacheEntry, Menu menu, HtmlGenerator defaultBodyGenerator) throws MenuException {
      long matchNo;
      synchronized(this) {
         matchNo = ++matchCounter;
      }

      // The cache key is the full request string when query strings are matched, otherwise the
      // request URI alone.
      String stringToMatch = isMatchQueryString() ? UriMatcher.requestString(request) : request.getRequestURI();

      Collection matchResult;

      // Each cache entry keeps its own match cache, and empty results are cached too, so a
      // repeated unmatched string skips matching.
      synchronized(menuCacheEntry) {
         if((matchResult = (Collection)menuCacheEntry.getMatchCache().get(stringToMatch)) == null) {
            matchResult = match(request);
            menuCacheEntry.getMatchCache().put(stringToMatch, matchResult);
         }
      }

      // An unmatched request is shown with the last match (the menu itself before any match),
      // its body made by the page or, for "custom", by the unmatched body generator.
      boolean unmatched = matchResult.isEmpty();
      // UNMATCHED_CUSTOM swaps in the unmatched generator and falls through into the
      // UNMATCHED_PASS branch, so both reuse the last match.
      if(unmatched) {
         switch(unmatchedPolicy) {
            case UNMATCHED_CUSTOM:
               if(unmatchedBodyGenerator == null)
                  return null;
               defaultBodyGenerator = unmatchedBodyGenerator;

            case UNMATCHED_PASS:
               synchronized(lastMatchResult) {
                  if(lastMatchResult.isEmpty()) {
                     // With no earlier match, a result naming this builder itself is used, so the
                     // menu root counts as matched.
                     lastMatchResult.add(new MatchResult(this, false, 0));
                  }
                  // A copy is taken so that clearing lastMatchResult below cannot change the
                  // collection used for this request.
                  matchResult = new LinkedList(lastMatchResult);
               }
               break;

            default:
               return null;
         }
      }

      // Unmatched requests store the result they reused, so lastMatchResult stays the same for
      // them.
      synchronized(lastMatchResult) {
         lastMatchResult.clear();
         lastMatchResult.addAll(matchResult);
      }

      ItemBuilder matched = resolveItemBuilder(matchResult, request);

      // The attribute name is the Item class name plus ":MATCHED", e.g.
      // "com.dordavel.xmenu.Item:MATCHED".
      request.setAttribute(Item.class.getName() + ":MATCHED", matched.buildItem(request));

      // An unmatched request always falls back to defaultBodyGenerator, which may have been
      // swapped for the unmatched generator above; a matched item without its own generator falls
      // back too.
      HtmlGenerator ret = unmatched ? null : matched.getBodyGenerator();

      // Walking parents with addFirst puts the root first, e.g. page under section under menu
      // gives [menu, section, page].
      LinkedList matchPath = new LinkedList();
      while(matched != null) {
         logger.debug("Matched " + matched.getId());
         matchPath.addFirst(matched.getId());
         matched.setMatchNo(matchNo);
         matched = matched.getParent();
      }
      menu.setMatchPath(matchPath);

      logger.debug("Body generator: " + (ret == null ? "(null)" : ret.getClass().getName()));

      return ret == null ? defaultBodyGenerator : ret;
   }

   /**
    * A single match wins directly; several are sorted on a copy by MatchResultComparator, given
    * the request URI, and the first one wins.
    */
   private ItemBuilder resolveItemBuilder(Collection matchResult, HttpServletRequest request) {
      if(matchResult.size() == 1) {
         return (ItemBuilder)((MatchResult)matchResult.iterator().next()).getMatcher();
      }

      LinkedList mr = new LinkedList(matchResult);
      Collections.sort(mr, new MatchResultComparator(request.getRequestURI()));
      return (ItemBuilder)((MatchResult)mr.getFirst()).getMatcher();
   }

   /**
    * The superclass fills the items, then the menu-wide settings from the constructor are
    * attached; the principal name is set only when a principal with a non-null name is known.
    */
   private Menu buildMenu(HttpServletRequest request) {
      Menu ret = new Menu();

      super.populate(ret, request);

      ret.setExpandMode(expandMode);
      ret.setItemWidth(itemWidth);
      ret.setLeftMenuLevel(leftMenuLevel);
      ret.setPalette(palette);
      ret.setWidth(width);
      ret.setHeight(height);
      ret.setRenderers(renderers);
      ret.setRendererNameParameter(rendererNameParameter);

      Principal p = getPrincipal(request);
      if(p != null && p.getName() != null) {
         ret.setPrincipalName(p.getName());
      }
      return ret;
   }

   /**
    * Excluded request strings are cached, so later calls skip the superclass check for them.
    */
   public boolean isExcluded(HttpServletRequest request) {
      setPrincipal(request);

      String requestString = UriMatcher.requestString(request);
      if(excludeCache.contains(requestString)) {
         return true;
      }

      if(super.isExcluded(request)) {
         excludeCache.add(requestString);
         return true;
      }

      return false;
   }

   /**
    * getSession() creates a session when none exists, so one is created only when there is a
    * principal to store.
    */
   private void setPrincipal(HttpServletRequest request) {
      Principal p = request.getUserPrincipal();
      if(p != null) {
         request.getSession().setAttribute(Menu.PRINCIPAL_ATTRIBUTE, p);
      }
   }

   /**
    * A request without a user principal falls back to the one saved in the session by an earlier
    * request; a present principal is saved again first.
    */
   private Principal getPrincipal(HttpServletRequest request) {
      Principal ret, p = request.getUserPrincipal();
      HttpSession session = request.getSession();
      if(p == null) {
         ret = (Principal)session.getAttribute(Menu.PRINCIPAL_ATTRIBUTE);
      }
      else {
         session.setAttribute(Menu.PRINCIPAL_ATTRIBUTE, ret = p);
      }
      return ret;
   }

}
