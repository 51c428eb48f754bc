/* Stand-in for the AR System Java API: a form, which the stand-in keeps as a table of the same name. */
package com.bmc.arsys.api;

public class Form {
	private final String name;

	public Form(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
