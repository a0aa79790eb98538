/*
 * Splits the HTMLLexer token stream into head text and body text, sending tokens found inside head
 * and body elements to separate writers. main strips one file or a whole directory tree, copying
 * only the body text of each file to a matching output path. Both public parse overloads build a
 * lexer and hand it to the private token loop, which closes the writers it receives when it
 * finishes or fails.
 */
package com.dordavel.xmenu.util;

import antlr.Token;
import antlr.TokenStreamException;

import com.dordavel.xmenu.HTMLLexer;
import com.dordavel.xmenu.HTMLLexerTokenTypes;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

public class HtmlParser {
    /**
     * args[0] is the input file or directory and args[1] the output path; an input that is neither
     * exits with status 1.
     */
    public static void main(String[] args) throws Exception {
        File in = new File(args[0]);
        if (in.isFile()) {
            stripFile(in, new File(args[1]));
        } else if (in.isDirectory()) {
            File out = new File(args[1]);
            stripDirectory(in, out);
        } else {
            System.err.println("Unknown file type: " + in.getAbsolutePath());
            System.exit(1);
        }
    }

    /**
     * Creates the output directory if needed, then mirrors each entry by name, recursing into
     * subdirectories, so in/a/x.html is written to out/a/x.html.
     */
    private static void stripDirectory(File in, File out) throws TokenStreamException, IOException {
        if (!out.exists()) {
            if (!out.mkdirs()) {
                System.err.println("Can't create "+out.getAbsolutePath());
                System.exit(1);
            }
        } else if (!out.isDirectory()) {
            System.err.println("Not a directory: "+out.getAbsolutePath());
            System.exit(1);
        }
        File[] entries = in.listFiles();
        for (int i=0; i<entries.length; i++) {
            File cout = new File(out, entries[i].getName());
            if (entries[i].isFile()) {
                stripFile(entries[i], cout);
            } else if (entries[i].isDirectory()) {
                stripDirectory(entries[i], cout);
            } else {
                System.err.println("WARNING: Not a file or directory: "+entries[i].getAbsolutePath());
            }
        }
    }

    private static void stripFile(File in, File out) throws TokenStreamException, IOException {
        System.out.println(in.getAbsolutePath()+" -> "+out.getAbsolutePath());
        Reader reader = new FileReader(in);
        try {
            // No head writer is passed, so head content is dropped; parse closes the FileWriter
            // while this method closes the reader.
            parse(reader, null, new FileWriter(out), null);
        } finally {
            reader.close();
        }
    }

    public static void parse(Reader reader, Writer headWriter, Writer bodyWriter,
                             TokenProcessor tokenProcessor) throws TokenStreamException, IOException {
        HTMLLexer lexer = new HTMLLexer(reader);
        parse(lexer, headWriter, bodyWriter, tokenProcessor);
    }

    private static void parse(HTMLLexer lexer, Writer headWriter, Writer bodyWriter,
                             TokenProcessor tokenProcessor) throws TokenStreamException, IOException {
        // Nesting counters for head and body; when both are open, body output takes priority over
        // head output.
        int bodyLevel = 0;
        int headLevel = 0;
        try {
            // the end of the input and </html> end the stream
            for (Token t = lexer.nextToken(); t != null && t.getType() != HTMLLexerTokenTypes.HTML_END
                 && t.getType() != Token.EOF_TYPE; t = lexer.nextToken()) {
                switch (t.getType()) {
                case HTMLLexerTokenTypes.HEAD_START:
                    headLevel++;
                    break;
                case HTMLLexerTokenTypes.HEAD_END:
                    headLevel--;
                    break;
                case HTMLLexerTokenTypes.BODY_START:
                    bodyLevel++;
                    break;
                case HTMLLexerTokenTypes.BODY_END:
                    bodyLevel--;
                    // Leaving the outermost body stops parsing at once, ignoring the rest of the
                    // input; the finally block still closes the writers.
                    if (bodyLevel == 0) return;
                    break;
                // The head and body tags themselves are never written, and tokens outside both
                // elements are discarded. When a TokenProcessor is given, its text replaces the
                // raw token text.
                default:
                    if (bodyLevel > 0) {
                        if (bodyWriter != null) bodyWriter.write(tokenProcessor == null ? t.getText() : tokenProcessor.getTokenText(t));
                    } else if (headLevel > 0) {
                        if (headWriter != null) headWriter.write(tokenProcessor == null ? t.getText() : tokenProcessor.getTokenText(t));
                    }
                }
            }
        } finally {
            // Writers are closed even when lexing throws, so callers must not write to them after
            // parse returns.
            if (bodyWriter != null) bodyWriter.close();
            if (headWriter != null) headWriter.close();
        }
    }

    public static void parse(InputStream in, Writer headWriter, Writer bodyWriter, TokenProcessor tokenProcessor)
            throws TokenStreamException, IOException {
        HTMLLexer lexer = new HTMLLexer(in);
        parse(lexer, headWriter, bodyWriter, tokenProcessor);
    }

}
