/* Stand-in for the AR System Java API: a parsed qualification, kept as an SQL condition and the values it binds. */
package com.bmc.arsys.api;

import java.util.List;

public class QualifierInfo {
	final String condition;
	final List<String> parameters;

	QualifierInfo(String condition, List<String> parameters) {
		this.condition = condition;
		this.parameters = parameters;
	}
}
