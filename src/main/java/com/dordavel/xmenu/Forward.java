/*
 * Declares one accessor, getUri, returning a URI string.
 */
package com.dordavel.xmenu;

public interface Forward {
	public String getUri();
}
