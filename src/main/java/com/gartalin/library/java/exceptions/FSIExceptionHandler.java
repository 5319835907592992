package com.gartalin.library.java.exceptions;

/**
 * Receives an exception that a worker caught and could not handle itself.
 */
@FunctionalInterface
public interface FSIExceptionHandler
{
	public void ExceptionOccured(Exception e);
}
