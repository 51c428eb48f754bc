/* Stand-in for the AR System Java API: one entry of a form, its values by field id. */
package com.bmc.arsys.api;

import java.util.HashMap;

public class Entry extends HashMap<Integer, Value> {
	private static final long serialVersionUID = 1L;
}
