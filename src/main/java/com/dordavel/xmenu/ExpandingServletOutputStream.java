/*
 * Copies bytes to an underlying stream while replacing each ${key} with the value the context
 * gives for the key text. A four-state lexer in write decides, byte by byte, whether to pass a
 * byte on, hold it after a dollar, or buffer it as key text; double-quoted strings inside the
 * braces let a closing brace through unread. Values are expanded again by a nested stream that
 * shares the context and key set, so nested references resolve and a self-reference fails. close
 * must be called to flush a reference that was never finished.
 */
package com.dordavel.xmenu;

import com.dordavel.config.Context;
import com.dordavel.config.MapContext;
import com.dordavel.eval.CircularReferenceException;
import com.dordavel.eval.EvaluationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletOutputStream;

public class ExpandingServletOutputStream
   extends
   ServletOutputStream {


   private OutputStream out;
   private Context context;
   /**
    * Keys being expanded at the moment, shared with the nested streams made in toBytes; finding a
    * key already here means a value refers back to itself.
    */
   private Set keySet;
   /**
    * Lets STATE_QUOTE ignore a quote that comes right after a backslash.
    */
   private int lastByte;

   /**
    * Text between ${ and }; it stays null until the first key byte, which is how an empty ${} is
    * told apart.
    */
   private ByteArrayOutputStream keyBuffer;

   /**
    * NORMAL copies bytes, DOLLAR follows a single '$', EXPRESSION is inside ${, and QUOTE is
    * inside a double-quoted string within an expression.
    */
   private static final int STATE_NORMAL = 0;
   private static final int STATE_DOLLAR = 1;
   private static final int STATE_EXPRESSION = 2;
   private static final int STATE_QUOTE = 3;

   public ExpandingServletOutputStream(OutputStream out, Context context) {
      this(out, context, new HashSet());
   }

   /**
    * Used by toBytes so a nested stream shares the outer key set.
    */
   private ExpandingServletOutputStream(OutputStream out, Context context, Set keySet) {
      this.out = out;
      this.context = context;
      this.keySet = keySet;
   }

   private int state = STATE_NORMAL;

   public void write(int b) throws IOException {
      switch(b) {
         case '$':
            switch(state) {
               case STATE_NORMAL:
                  state = STATE_DOLLAR;
                  break;

               case STATE_EXPRESSION:
               case STATE_QUOTE:
                  toBuffer(b);
                  break;

               // Two dollars in a row give one literal dollar, e.g. "$$5" writes "$5".
               case STATE_DOLLAR:
                  state = STATE_NORMAL;
                  out.write(b);
                  break;

               default:
                  throw new IOException("Invalid lexer state: " + state);
            }
            break;

         case '{':
            switch(state) {
               case STATE_DOLLAR:
                  state = STATE_EXPRESSION;
                  break;

               case STATE_QUOTE:
               case STATE_EXPRESSION:
                  toBuffer(b);
                  break;


               case STATE_NORMAL:
                  out.write(b);
                  break;

               default:
                  throw new IOException("Invalid lexer state: " + state);
            }
            break;

         case '}':
            switch(state) {
               case STATE_DOLLAR:
                  state = STATE_NORMAL;
                  out.write('$');
                  out.write(b);
                  break;
               case STATE_EXPRESSION:
                  state = STATE_NORMAL;
                  // Empty braces are written back literally as "${}".
                  if(keyBuffer == null) {
                     out.write('$');
                     out.write('{');
                     out.write('}');
                  }
                  else {
                     String key = keyBuffer.toString();
                     keyBuffer = null;
                     // add fails when the same key is already being expanded further up, e.g. when
                     // the value of x contains "${x}".
                     if(keySet.add(key)) {
                        Object o = context.get(key);
                        // Keys the context cannot resolve are left in the output as written.
                        if(o == null) {
                           out.write(("${" + key + "}").getBytes());
                        }
                        else if(o instanceof Collection) {
                           // Collection elements are joined by single spaces, and null elements
                           // are written as "(null)", e.g. [a, null, b] gives "a (null) b".
                           Iterator it = ((Collection)o).iterator();
                           while (it.hasNext()) {
                              Object object = it.next();
                              if(object == null) {
                                 out.write("(null)".getBytes());
                              }
                              else {
                                 out.write(toBytes(object));
                              }
                              if(it.hasNext()) {
                                 out.write(' ');
                              }
                           }
                        }
                        else {
                           out.write(toBytes(o));
                        }
                        // the key is only in use while it is being expanded
                        keySet.remove(key);
                     }
                     else {
                        throw new CircularReferenceException("Circular reference: " + key);
                     }
                  }
                  break;

               case STATE_QUOTE:
                  toBuffer(b);
                  break;

               case STATE_NORMAL:
                  out.write(b);
                  break;
               default:
                  throw new IOException("Invalid lexer state: " + state);
            }
            break;


         case '"':
            switch(state) {
               case STATE_DOLLAR:
                  state = STATE_NORMAL;
                  out.write('$');
                  out.write(b);
                  break;

               case STATE_EXPRESSION:
                  state = STATE_QUOTE;
                  toBuffer(b);
                  break;

               case STATE_QUOTE:
                  // an unescaped quote closes the string literal
                  if(lastByte != '\\') {
                     state = STATE_EXPRESSION;
                  }
                  toBuffer(b);
                  break;

               case STATE_NORMAL:
                  out.write(b);
                  break;

               default:
                  throw new IOException("Invalid lexer state: " + state);
            }
            break;

         default:
            switch(state) {
               case STATE_EXPRESSION:
               case STATE_QUOTE:
                  toBuffer(b);
                  break;

               case STATE_NORMAL:
                  out.write(b);
                  break;

               // A dollar not followed by a brace is written back together with the current byte.
               case STATE_DOLLAR:
                  state = STATE_NORMAL;
                  out.write('$');
                  out.write(b);
                  break;

               default:
                  throw new IOException("Invalid lexer state: " + state);
            }
            break;
      }
      // Recorded after every byte, whatever the state.
      lastByte = b;
   }

   private void toBuffer(int b) {
      if(keyBuffer == null) {
         keyBuffer = new ByteArrayOutputStream();
      }
      keyBuffer.write(b);
   }

   /**
    * Unfinished input is written back as it came, e.g. "${zz" with no closing brace comes out as
    * "${" followed by the buffered "zz"; the underlying stream is then closed.
    */
   public void close() throws IOException {
      if(state == STATE_DOLLAR) {
         out.write('$');
      }
      else if(state == STATE_EXPRESSION || state == STATE_QUOTE) {
         out.write('$');
         out.write('{');
      }
      if(keyBuffer != null) {
         keyBuffer.close();
         out.write(keyBuffer.toByteArray());
         keyBuffer = null;
      }
      out.close();
      super.close();
   }

   /**
    * Writes the value's toString bytes through a nested stream, so references inside the value are
    * expanded with the same key set, and closing it flushes any unfinished reference into the
    * result.
    */
   private byte[] toBytes(Object object) {
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         ExpandingServletOutputStream es = new ExpandingServletOutputStream(baos, context, keySet);
         es.write(object.toString().getBytes());
         es.close();
         baos.close();
         return baos.toByteArray();
      }
      catch (IOException e) {
         throw new EvaluationException("Shall never happen", e);
      }
   }

   /**
    * Writes a sample with one complete and one unfinished reference to standard output over a map
    * context, then closes the stream to flush the rest.
    */
   public static void main(String[] args) throws Exception {
      Map ctx = new HashMap();
      ctx.put("request", "Mama mila ramu");
      ctx.put("a", new String[]{"a", "b", "c", "d"});

      ExpandingServletOutputStream esos = new ExpandingServletOutputStream(System.out, new MapContext(ctx));
      esos.write("Simple ${a[1].length()} test ${zz".getBytes());
      esos.close();
   }
}
