/* Stand-in for the AR System Java API: the rows that a direct SQL query returned. */
package com.bmc.arsys.api;

import java.util.List;

public class SQLResult {
	private final List<List<Value>> contents;

	public SQLResult(List<List<Value>> contents) {
		this.contents = contents;
	}

	/** @return the rows, or null when the query returned none */
	public List<List<Value>> getContents() {
		return contents;
	}
}
