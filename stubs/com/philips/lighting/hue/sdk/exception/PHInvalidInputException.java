/*
 * Replacement written for this project from its own callers: thrown when a request body can't be
 * built from the input.
 */
package com.philips.lighting.hue.sdk.exception;

public class PHInvalidInputException extends Exception {

	public PHInvalidInputException() {
		super("Input parameter can't be null");
	}
}
