package com.dordavel.xmenu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Keeps everything written to the response, through the writer or the output stream, in memory.
 * The content length of the wrapped page is not passed on, because the page becomes a part of a
 * longer one.
 */
public class ResponseWrapper extends HttpServletResponseWrapper {
    private StringWriter stringWriter = new StringWriter();
    private PrintWriter writer;
    private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private ServletOutputStream out;

    public ResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    public PrintWriter getWriter() throws IOException {
        if (writer == null) {
            writer = new PrintWriter(stringWriter);
        }
        return writer;
    }

    public ServletOutputStream getOutputStream() throws IOException {
        if (out == null) {
            out = new ServletOutputStream() {
                public void write(int b) {
                    bytes.write(b);
                }
            };
        }
        return out;
    }

    public void setContentLength(int len) {
    }

    /**
     * Servlet 3.1 containers call this instead of setContentLength.
     */
    public void setContentLengthLong(long len) {
    }

    public void setHeader(String name, String value) {
        if (!"Content-Length".equalsIgnoreCase(name)) {
            super.setHeader(name, value);
        }
    }

    /**
     * @return the text written so far; bytes are decoded with the charset of the content type,
     *         UTF-8 when it names none.
     */
    public String getResponseString() throws IOException {
        if (writer != null) {
            writer.flush();
        }
        String contentType = getContentType();
        boolean declared = contentType != null && contentType.toLowerCase().indexOf("charset=") >= 0;
        return stringWriter.toString() + bytes.toString(declared ? getCharacterEncoding() : "UTF-8");
    }
}
