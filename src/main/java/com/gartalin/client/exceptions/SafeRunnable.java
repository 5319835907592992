/*
 * Runs the subclass's runThis inside a catch for Exception and labels the shown error with the
 * given name; an Error still propagates.
 */
package com.gartalin.client.exceptions;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;

/*
 * Runnable that catches any exception thrown by runThis and displays it.
 */
public abstract class SafeRunnable implements Runnable
{
	private final String runnableName;
	public SafeRunnable(String RunnableName)
	{
		runnableName = RunnableName;
	}
	
	@Override
	public final void run()
	{
		try
		{
			runThis();
		}
		catch(Exception e)
		{
			LoggingManager.Display(LoggerObject.LOGLEVEL.CRITICAL, e, null, "Uncaught Exception", "An uncaught exception occured in runnable " + runnableName);
		}
	}
	
	protected abstract void runThis();
}
