/*
 * Declares how a caller turns an ANTLR token into the text it wants.
 */
package com.dordavel.xmenu.util;

import antlr.Token;

public interface TokenProcessor
	{public String getTokenText(Token token);
	}
