package com.elnera.sdk;

/**
 * The failure that a network request met, handed to RequestListener.onError.
 */
public class ZQException extends Exception {

	/**
	 * The cause is kept, and getCause returns it.
	 */
	public ZQException(Exception e) {
		super(e);
	}
}
