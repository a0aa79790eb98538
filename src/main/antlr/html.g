// html.g - ANTLR 2 lexer grammar for HTMLLexer, which cuts an HTML page into
// tokens for com.dordavel.xmenu.util.HtmlParser.  Each token's text is the
// input exactly as it stood, so the tokens between two tags put back together
// give the markup between them.  Only the tags HtmlParser looks for get types
// of their own (fixed by the tokens section): 6 </html>, 7 <head>, 8 </head>,
// 9 <body>, 10 </body>, tag names in any case.  Everything else is TAG (other
// tags, comments, <!DOCTYPE>, <?...?>) or TEXT (character data, a lone '<').

header { package com.dordavel.xmenu; }

class HTMLLexer extends Lexer;

options {
    k = 3;
    charVocabulary = '\u0000'..'\uFFFE';
    testLiterals = false;
}

tokens {
    TEXT;        // 4
    TAG;         // 5
    HTML_END;    // 6
    HEAD_START;  // 7
    HEAD_END;    // 8
    BODY_START;  // 9
    BODY_END;    // 10
}

{
    /** Type of a start or end tag from its name, case ignored. */
    private static int tagType(boolean end, String name) {
        name = name.toLowerCase(java.util.Locale.ENGLISH);
        if (name.equals("html")) return end ? HTML_END : TAG;
        if (name.equals("head")) return end ? HEAD_END : HEAD_START;
        if (name.equals("body")) return end ? BODY_END : BODY_START;
        return TAG;
    }
}

TEXT
    : ( ~'<' )+
    ;

// A tag, comment or declaration, up to its '>' (or to the end of the input
// if it has none); a '<' that starts none of these is TEXT on its own.
TAG
    : '<'
      ( options { generateAmbigWarnings = false; } :  // "<!--" goes to alt 1
        "!--"
        ( options { greedy = true; } :
          { !(LA(1) == '-' && LA(2) == '-' && LA(3) == '>') }? .
        )*
        ( "-->" )?
      | ( '!' | '?' ) ( ~'>' )* ( '>' )?
      | n:NAME ATTRS ( '>' )? { $setType(tagType(false, n.getText())); }
      | '/'
        ( m:NAME ATTRS ( '>' )? { $setType(tagType(true, m.getText())); }
        | { $setType(TEXT); }
        )
      | { $setType(TEXT); }
      )
    ;

protected NAME
    : ( 'a'..'z' | 'A'..'Z' )
      ( options { greedy = true; } :
        'a'..'z' | 'A'..'Z' | '0'..'9' | '-' | '_' | ':' | '.'
      )*
    ;

// The rest of a tag; a quote counts only where an attribute value starts, so
// a quoted value may hold '>'.
protected ATTRS
    : ( options { greedy = true; } :
        '=' ( options { greedy = true; } : ' ' | '\t' | '\r' | '\n' )*
        ( options { greedy = true; } :
          '"' ( options { greedy = true; } : ~'"' )*
          ( options { greedy = true; } : '"' )?
        | '\'' ( options { greedy = true; } : ~'\'' )*
          ( options { greedy = true; } : '\'' )?
        )?
      | ~( '>' | '=' )
      )*
    ;
