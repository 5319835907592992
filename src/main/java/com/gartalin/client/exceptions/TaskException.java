/*
 * Wraps a task failure with its own message, takes over the parent's stack trace, and joins both
 * in toString.
 */
package com.gartalin.client.exceptions;

public class TaskException extends Exception
{
	private static final long serialVersionUID = -2324749159587234647L;
	private final Throwable parentThrowable;
	private final String message;

	public TaskException(String Message, Throwable ParentThrowable)
	{
		super(Message, ParentThrowable);
		message = Message;
		parentThrowable = ParentThrowable;
		// Copying the parent's trace makes this exception point at the original failure site; a
		// null parent throws here.
		setStackTrace(ParentThrowable.getStackTrace());
	}
	
	public Throwable getParentThrowable()
	{
		return parentThrowable;
	}
	
	@Override
	public String getMessage()
	{
		return message;
	}
	
	@Override
	public String toString()
	{
		StringBuilder bld = new StringBuilder();
		bld.append("Task Exception: ");
		bld.append(message);
		bld.append("\n");
		bld.append(parentThrowable.toString());
		
		return bld.toString();
	}
}
