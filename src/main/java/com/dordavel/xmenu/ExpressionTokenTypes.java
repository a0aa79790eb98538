/*
 * Assigns an integer code to each token kind of the expression language: literals, operators,
 * brackets, identifiers, primitive type keywords, whitespace and tree-building markers such as
 * METHOD_CALL and INDEX_OP.
 */
package com.dordavel.xmenu;

public interface ExpressionTokenTypes {
	/**
	 * Codes start at 1 with EOF, and no name here takes the value 2.
	 */
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int PARAMETERS = 4;
	int PARAMETER_DEF = 5;
	int TYPE = 6;
	int ARRAY_DECLARATOR = 7;
	int TYPECAST = 8;
	int METHOD_CALL = 9;
	int INDEX_OP = 10;
	int ELIST = 11;
	int MINUS = 12;
	int PLUS = 13;
	int LNOT = 14;
	int LPAREN = 15;
	int RPAREN = 16;
	int DOT = 17;
	int IDENT = 18;
	int LBRACK = 19;
	int RBRACK = 20;
	int LITERAL_true = 21;
	int LITERAL_false = 22;
	int LITERAL_null = 23;
	int COMMA = 24;
	int NUM_INT = 25;
	int CHAR_LITERAL = 26;
	int STRING_LITERAL = 27;
	int NUM_FLOAT = 28;
	int NUM_LONG = 29;
	int NUM_DOUBLE = 30;
	int LITERAL_boolean = 31;
	int LITERAL_byte = 32;
	int LITERAL_char = 33;
	int LITERAL_short = 34;
	int LITERAL_int = 35;
	int LITERAL_float = 36;
	int LITERAL_long = 37;
	int LITERAL_double = 38;
	int COLON = 39;
	int WS = 40;
	int ESC = 41;
	int HEX_DIGIT = 42;
	int VOCAB = 43;
	int EXPONENT = 44;
	int FLOAT_SUFFIX = 45;
}
