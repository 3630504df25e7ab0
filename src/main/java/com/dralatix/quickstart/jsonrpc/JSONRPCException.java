package com.dralatix.quickstart.jsonrpc;

/**
 * A JSON-RPC call that did not give a result: the server's error, or the transport or parse
 * failure as the cause.
 */
public class JSONRPCException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONRPCException(String message) {
		super(message);
	}

	public JSONRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
