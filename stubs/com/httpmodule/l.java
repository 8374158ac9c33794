/*
 * Stand-in for the outside HTTP module the SDK was built against, which can't be had: the callback
 * of a call (k). Only the members the SDK calls.
 */
package com.httpmodule;

import java.io.IOException;

public interface l {
	/** The call failed: no answer came. */
	void a(k call, IOException e);

	/** An answer came, successful or not. */
	void a(k call, ak response);
}
