/* Stand-in for the AR System Java API: the error that a call to the server reports. */
package com.bmc.arsys.api;

public class ARException extends Exception {
	private static final long serialVersionUID = 1L;

	public ARException(String message) {
		super(message);
	}
}
