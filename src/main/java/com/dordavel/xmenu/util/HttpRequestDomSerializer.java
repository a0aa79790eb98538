package com.dordavel.xmenu.util;

import com.dordavel.xml.dom.AbstractDomObject;
import com.dordavel.xml.dom.CompositeDomSerializer;
import com.dordavel.xml.dom.DOMUtils;
import com.dordavel.xml.dom.DomSerializable;

import java.io.File;
import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

public class HttpRequestDomSerializer implements CompositeDomSerializer.Member{
	private CompositeDomSerializer owner;

	public void setOwner(CompositeDomSerializer owner) {
		this.owner=owner;
	}
	
	public DomSerializable toDomSerializable(final ServletRequest request)
		{return new DomSerializable()
			{public void toDom(Element holder)
				{populate(request,holder);
				}
			};
		}

	/**
	 * Shared by both request variants; child elements appear in call order: locales, one parameter
	 * element per name, then one attribute element per non-null request attribute.
	 */
	protected void populate(ServletRequest request,Element holder)
		{setAttribute(holder,"character-encoding",request.getCharacterEncoding());
		// The servlet API gives -1 for an unknown length, which is written as content-length="-1"
		// rather than left out.
		setAttribute(holder,"content-length",request.getContentLength());
		setAttribute(holder,"content-type",request.getContentType());
		Enumeration locales=request.getLocales();
		if(locales!=null)
			owner.toDomSerializable(locales)
			  .toDom(AbstractDomObject.addElement(holder,"locales"));
		Enumeration pEnum=request.getParameterNames();
		while(pEnum!=null&&pEnum.hasMoreElements())
			{String pName=(String)pEnum.nextElement();
			Element pe=AbstractDomObject.addElement(holder,"parameter");
			pe.setAttribute("name",pName);
			// All values of a repeated parameter go under one element, so a=1&a=2 yields a single
			// name="a" element holding both values.
			owner.toDomSerializable(request.getParameterValues(pName))
			  .toDom(pe);
			}
		setAttribute(holder,"protocol",request.getProtocol());
		setAttribute(holder,"remote-address",request.getRemoteAddr());
		setAttribute(holder,"remote-host",request.getRemoteHost());
		setAttribute(holder,"scheme",request.getScheme());
		setAttribute(holder,"server-name",request.getServerName());
		setAttribute(holder,"server-port",request.getServerPort());
		setAttribute(holder,"secure",request.isSecure());
		Enumeration ae=request.getAttributeNames();
		while(ae.hasMoreElements())
			{String attribute=(String)ae.nextElement();
			Object value=request.getAttribute(attribute);
			// Null-valued attributes are skipped; others are written as their toString text plus
			// their runtime class name.
			if(value!=null)
				{Element attributeElement
					=AbstractDomObject.addTextElement(holder,"attribute",value.toString());
				attributeElement.setAttribute("class-name",value.getClass().getName());
				attributeElement.setAttribute("name",attribute);
				}
			}
		}
	/**
	 * Null strings are left out rather than written empty, so a missing attribute means the
	 * request returned null.
	 */
	private void setAttribute(Element holder,String name,String value)
		{if(value!=null)
			holder.setAttribute(name,value);
		}
	private void setAttribute(Element holder,String name,int value)
		{holder.setAttribute(name,String.valueOf(value));
		}
	private void setAttribute(Element holder,String name,boolean value)
		{holder.setAttribute(name,value?"yes":"no");
		}
	
	/**
	 * Runs populate first, then adds HTTP-only attributes, cookies, headers and session attributes
	 * to the same holder.
	 */
	public DomSerializable toDomSerializable(final HttpServletRequest request)
		{return new DomSerializable()
			{public void toDom(Element holder)
				{populate(request,holder);
				setAttribute(holder,"authorization-type",request.getAuthType());
				setAttribute(holder,"context-path",request.getContextPath());
				// Always added, and left empty when the request has no cookies.
				Element ce=AbstractDomObject.addElement(holder,"cookies");
				Cookie[] cookies=request.getCookies();
				if(cookies!=null)
					owner.toDomSerializable(cookies).toDom(ce);
				Enumeration hEnum=request.getHeaderNames();
				while(hEnum!=null&&hEnum.hasMoreElements())
					{String hName=(String)hEnum.nextElement();
					Element he=AbstractDomObject.addElement(holder,"header");
					he.setAttribute("name",hName);
					owner.toDomSerializable(request.getHeaders(hName))
					  .toDom(he);
					}
				setAttribute(holder,"method",request.getMethod());
				setAttribute(holder,"path-info",request.getPathInfo());
				setAttribute(holder,"path-translated",request.getPathTranslated());
				setAttribute(holder,"query-string",request.getQueryString());
				setAttribute(holder,"remote-user",request.getRemoteUser());
				setAttribute(holder,"requested-session-id",request.getRequestedSessionId());
				setAttribute(holder,"request-uri",request.getRequestURI());
				setAttribute(holder,"servlet-path",request.getServletPath());
				Principal principal=request.getUserPrincipal();
				if(principal!=null)
					setAttribute(holder,"principal",principal.getName());
				setAttribute(holder,"requested-session-id-from-cookie",request.isRequestedSessionIdFromCookie());
				setAttribute(holder,"requested-session-id-from-url",request.isRequestedSessionIdFromURL());
				setAttribute(holder,"requested-session-id-valid",request.isRequestedSessionIdValid());
				// false keeps serialization from creating a session; with no session, no
				// session-attribute elements are written.
				HttpSession session=request.getSession(false);
				if(session!=null)
					{Enumeration ae=session.getAttributeNames();
					while(ae.hasMoreElements())
						{String attribute=(String)ae.nextElement();
						Object value=session.getAttribute(attribute);
						if(value!=null)
							{Element attributeElement
								=AbstractDomObject.addTextElement(holder,"session-attribute",value.toString());
							attributeElement.setAttribute("class-name",value.getClass().getName());
							attributeElement.setAttribute("name",attribute);
							}
						}
					}
				}
			};
		}
	
	/**
	 * A cookie as its name and value attributes.
	 */
	public DomSerializable toDomSerializable(final Cookie cookie)
		{return new DomSerializable()
			{public void toDom(Element holder)
				{setAttribute(holder,"name",cookie.getName());
				setAttribute(holder,"value",cookie.getValue());
				}
			};
		}
	
	/**
	 * One composite shared by all threads, with a fresh instance of this class registered by the
	 * static block.
	 */
	private static CompositeDomSerializer REQUEST_DOM_SERIALIZER=new CompositeDomSerializer();
	static
		{REQUEST_DOM_SERIALIZER.addDomSerializer(new HttpRequestDomSerializer());
		}
	public static String toXML(ServletRequest request)
			throws IOException,TransformerException,ParserConfigurationException,FactoryConfigurationError
		{CompositeDomSerializer.pushThreadSerializer(REQUEST_DOM_SERIALIZER);
		try
			{return DOMUtils.toXmlString(request,"request");
			}
		finally
			{CompositeDomSerializer.popThreadSerializer();
			}
		}
	public static void dump(ServletRequest request,File out)
			throws IOException,ParserConfigurationException,FactoryConfigurationError,TransformerException
		{CompositeDomSerializer.pushThreadSerializer(REQUEST_DOM_SERIALIZER);
		try
			{DOMUtils.serialize(request,"request",out);
			}
		finally
			{CompositeDomSerializer.popThreadSerializer();
			}
		}
	/**
	 * Unlike toXML and dump, this does not push the thread serializer.
	 */
	public static DomSerializable requestToDomSerializable(ServletRequest request)
		{return REQUEST_DOM_SERIALIZER.toDomSerializable(request);
		}
}
