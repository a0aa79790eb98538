/*
 * Servlet filter that passes the rest of the chain a response wrapper whose output stream and
 * writer expand ${...} references against a RequestContext built from the current request. The
 * filter keeps no state; init only logs.
 */
package com.dordavel.xmenu;

import com.dordavel.eval.ExpandingFilterWriter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Logger;

public class ExpandingFilter implements Filter {

   static Logger logger = Logger.getLogger(ExpandingFilter.class);

   public void init(FilterConfig filterConfig) throws ServletException {
      logger.info("Initializing expanding filter");
   }

   public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
      // Only HTTP requests and responses can pass; the casts throw ClassCastException otherwise.
      chain.doFilter(request, new ExpandingResponseWrapper((HttpServletResponse)response, (HttpServletRequest)request));
   }

   public void destroy() {
   }

   /**
    * Each accessor builds its expanding layer once and returns the same one later, so a reference
    * split across several writes is still read by one lexer.
    */
   private static class ExpandingResponseWrapper extends HttpServletResponseWrapper {
      private PrintWriter writer;
      private ExpandingServletOutputStream out;
      private HttpServletRequest request;


      public ExpandingResponseWrapper(HttpServletResponse response, HttpServletRequest request) {
         super(response);
         this.request = request;
      }

      public ServletOutputStream getOutputStream() throws IOException {
         if(out == null) {
            // Bytes go through the expander before reaching the wrapped response's own stream.
            out = new ExpandingServletOutputStream(super.getOutputStream(), new RequestContext(request));
         }
         return out;
      }

      public PrintWriter getWriter() throws IOException {
         if(writer == null) {
            // Character output goes through ExpandingFilterWriter over the wrapped response's
            // writer, with its own RequestContext.
            writer = new PrintWriter(new ExpandingFilterWriter(super.getWriter(), new RequestContext(request)));
         }
         return writer;
      }
   }

}
