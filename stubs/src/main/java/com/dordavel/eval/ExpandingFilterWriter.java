// Stand-in for the maker's com.dordavel.eval library: only the members this project calls.
package com.dordavel.eval;

import com.dordavel.config.Context;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A character-by-character lexer that replaces ${key} with context.get(key), the same rules as
 * the project's ExpandingServletOutputStream over characters. "$$" writes a single "$" and "${}"
 * is written unchanged. A key with a null value is written back as "${key}". A collection is
 * written as its elements joined by single spaces, a null element as "(null)". Values are
 * expanded again recursively; a value that refers back to a key being expanded throws
 * CircularReferenceException. Inside an expression, a quoted part keeps "}" from closing it.
 */
public class ExpandingFilterWriter extends Writer {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_DOLLAR = 1;
    private static final int STATE_EXPRESSION = 2;
    private static final int STATE_QUOTE = 3;

    private Writer out;
    private Context context;
    /**
     * Keys being expanded; nested writers share it, so a key seen twice on one chain is a cycle.
     */
    private Set keySet;
    private int state = STATE_NORMAL;
    private int lastChar;
    private StringBuffer keyBuffer;

    /**
     * Creates a writer that expands into out with values from the context.
     */
    public ExpandingFilterWriter(Writer out, Context context) {
        this(out, context, new HashSet());
    }

    private ExpandingFilterWriter(Writer out, Context context, Set keySet) {
        super(out);
        this.out = out;
        this.context = context;
        this.keySet = keySet;
    }

    /**
     * Writes the characters one by one through the lexer.
     */
    public void write(char[] cbuf, int off, int len) throws IOException {
        for (int i = off; i < off + len; i++) {
            write(cbuf[i]);
        }
    }

    /**
     * Writes one character through the lexer.
     */
    public void write(int c) throws IOException {
        switch (c) {
            case '$':
                switch (state) {
                    case STATE_NORMAL:
                        state = STATE_DOLLAR;
                        break;
                    case STATE_EXPRESSION:
                    case STATE_QUOTE:
                        toBuffer(c);
                        break;
                    case STATE_DOLLAR:
                        // A second "$" cancels the first: "$$" outputs "$".
                        state = STATE_NORMAL;
                        out.write(c);
                        break;
                    default:
                        throw new IOException("Invalid lexer state: " + state);
                }
                break;

            case '{':
                switch (state) {
                    case STATE_DOLLAR:
                        state = STATE_EXPRESSION;
                        break;
                    case STATE_QUOTE:
                    case STATE_EXPRESSION:
                        toBuffer(c);
                        break;
                    case STATE_NORMAL:
                        out.write(c);
                        break;
                    default:
                        throw new IOException("Invalid lexer state: " + state);
                }
                break;

            case '}':
                switch (state) {
                    case STATE_DOLLAR:
                        state = STATE_NORMAL;
                        out.write('$');
                        out.write(c);
                        break;
                    case STATE_EXPRESSION:
                        state = STATE_NORMAL;
                        if (keyBuffer == null) {
                            // nothing was buffered: the expression was empty
                            out.write("${}");
                        } else {
                            String key = keyBuffer.toString();
                            keyBuffer = null;
                            expand(key);
                        }
                        break;
                    case STATE_QUOTE:
                        toBuffer(c);
                        break;
                    case STATE_NORMAL:
                        out.write(c);
                        break;
                    default:
                        throw new IOException("Invalid lexer state: " + state);
                }
                break;

            case '"':
                switch (state) {
                    case STATE_DOLLAR:
                        state = STATE_NORMAL;
                        out.write('$');
                        out.write(c);
                        break;
                    case STATE_EXPRESSION:
                        state = STATE_QUOTE;
                        toBuffer(c);
                        break;
                    case STATE_QUOTE:
                        // an unescaped quote closes the string literal
                        if (lastChar != '\\') {
                            state = STATE_EXPRESSION;
                        }
                        toBuffer(c);
                        break;
                    case STATE_NORMAL:
                        out.write(c);
                        break;
                    default:
                        throw new IOException("Invalid lexer state: " + state);
                }
                break;

            default:
                switch (state) {
                    case STATE_EXPRESSION:
                    case STATE_QUOTE:
                        toBuffer(c);
                        break;
                    case STATE_NORMAL:
                        out.write(c);
                        break;
                    case STATE_DOLLAR:
                        state = STATE_NORMAL;
                        out.write('$');
                        out.write(c);
                        break;
                    default:
                        throw new IOException("Invalid lexer state: " + state);
                }
                break;
        }
        lastChar = c;
    }

    /**
     * Writes the expanded value of the key.
     */
    private void expand(String key) throws IOException {
        // add fails when the key is already being expanded, e.g. a value "${a}" for key a
        if (!keySet.add(key)) {
            throw new CircularReferenceException("Circular reference: " + key);
        }
        try {
            Object o = context.get(key);
            if (o == null) {
                out.write("${" + key + "}");
            } else if (o instanceof Collection) {
                Iterator it = ((Collection) o).iterator();
                while (it.hasNext()) {
                    Object element = it.next();
                    out.write(element == null ? "(null)" : toChars(element));
                    if (it.hasNext()) {
                        out.write(' ');
                    }
                }
            } else {
                out.write(toChars(o));
            }
        } finally {
            // the key is only in use while it is being expanded
            keySet.remove(key);
        }
    }

    private void toBuffer(int c) {
        if (keyBuffer == null) {
            keyBuffer = new StringBuffer();
        }
        keyBuffer.append((char) c);
    }

    /**
     * Expands the value's text through a nested writer that shares keySet.
     */
    private String toChars(Object object) {
        try {
            StringWriter sw = new StringWriter();
            ExpandingFilterWriter ew = new ExpandingFilterWriter(sw, context, keySet);
            ew.write(object.toString());
            ew.close();
            return sw.toString();
        } catch (IOException e) {
            // The target is in memory; any IOException is rethrown unchecked.
            throw new EvaluationException("Shall never happen", e);
        }
    }

    /**
     * Flushes the underlying writer. An unfinished construct ("$" or "${abc") is held back until
     * it is complete or the writer is closed.
     */
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Writes back any unfinished construct as written ("$" stays "$", "${abc" stays "${abc") and
     * closes the underlying writer.
     */
    public void close() throws IOException {
        if (state == STATE_DOLLAR) {
            out.write('$');
        } else if (state == STATE_EXPRESSION || state == STATE_QUOTE) {
            out.write("${");
        }
        state = STATE_NORMAL;
        if (keyBuffer != null) {
            out.write(keyBuffer.toString());
            keyBuffer = null;
        }
        out.close();
    }
}
