/*
 * Signals a script reply that had neither a result nor an error.
 */
package cyderix.remote.rest;

import java.io.IOException;

public class NoResponseException extends IOException {
	private static final long serialVersionUID = 1L;
	public NoResponseException(){
		super("Script Returned Empty Result");
	}
}
