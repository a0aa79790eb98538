package com.dordavel.xmenu.render;

import com.dordavel.xmenu.Menu;
import com.dordavel.xmenu.MenuException;
import com.dordavel.xmenu.Renderer;
import com.dordavel.xmenu.xslt.XsltcTransformerBase;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Renders the menu document with a precompiled translet, named by <tt>translet-name</tt>. The
 * translet gets the parameters <tt>_REQUEST_URL</tt> (the request URI with its query string) and
 * <tt>_REQUEST_METHOD</tt>.
 */
public class XsltcRenderer extends XsltcTransformerBase implements Renderer {

    public void render(Menu menu, final HttpServletRequest request, final HttpServletResponse response)
            throws MenuException {
        try {
            // UTF-8 writes every character; set before the writer is taken, which keeps the
            // page's own charset otherwise
            response.setCharacterEncoding("UTF-8");
            transform(new DOMSource(menu.getDocument(request)), new StreamResult(response.getWriter()),
                    new SetContentTypeCallBack() {
                        public void setContentType(String contentType) {
                            response.setContentType(contentType);
                        }
                    }, new SetParametersCallback() {
                        public void setParameters(Transformer transformer) {
                            String url = request.getRequestURI();
                            if (request.getQueryString() != null) {
                                url = url + "?" + request.getQueryString();
                            }
                            transformer.setParameter("_REQUEST_URL", url);
                            transformer.setParameter("_REQUEST_METHOD", request.getMethod());
                        }
                    });
        } catch (TransformerException e) {
            throw new MenuException("Can't render menu", e);
        } catch (IOException e) {
            throw new MenuException("Can't render menu", e);
        }
    }
}
