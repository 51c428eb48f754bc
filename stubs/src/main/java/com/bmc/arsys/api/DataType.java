/* Stand-in for the AR System Java API: the type of a Value. */
package com.bmc.arsys.api;

public enum DataType {
	NULL, INTEGER, CHAR
}
