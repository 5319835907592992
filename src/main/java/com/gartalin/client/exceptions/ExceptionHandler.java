/*
 * Routes uncaught throwables to one shared handler, which logs thread and throwable details at
 * emergency level and may then show a popup. Initialize installs the handler as the JVM-wide
 * default. SetExceptionHandler attaches it to one thread, and the nested factory does the same for
 * each thread it creates. A popup is shown only if the error level is active, the main stage and
 * application exist, and neither trace mentions AbstractMasterTimer.
 */
package com.gartalin.client.exceptions;

import com.gartalin.client.Main;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;

import java.util.concurrent.ThreadFactory;

public class ExceptionHandler
{
	public static class ExceptionHandlerThreadFactory implements ThreadFactory
	{
		@Override
		public Thread newThread(Runnable r)
		{
			// Every thread made here gets the same name, so log entries from these threads are
			// told apart by id, not by name.
			Thread thread = new Thread(r);
			ExceptionHandler.SetExceptionHandler(thread, "Unknown Thread");
			return thread;
		}
	}
	
	public static void Initialize()
	{
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}
	
	public static void SetExceptionHandler(Thread handleThisThread, String ThreadName)
	{
		// A null name keeps the thread's existing name.
		if(ThreadName != null)
		{
			handleThisThread.setName(ThreadName);
		}
		handleThisThread.setUncaughtExceptionHandler(handler);
	}
	
	/**
	 * The handler is shared by the default registration and every per-thread registration.
	 */
	private static Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler()
	{
		@Override
		public void uncaughtException(Thread t, Throwable e)
		{
			StringBuilder threadInfo = new StringBuilder();
			threadInfo.append("Throwable Information:\n");
			threadInfo.append("Name: ");
			threadInfo.append(t.getName());
			threadInfo.append("\n");
			threadInfo.append("ID: ");
			threadInfo.append(t.getId());
			threadInfo.append("\n");
			threadInfo.append("Priority: ");
			threadInfo.append(t.getPriority());
			threadInfo.append(t.toString());
			threadInfo.append("\n");
			threadInfo.append("Thread Stack Trace:\n");
			for(StackTraceElement ste : t.getStackTrace())
			{
				threadInfo.append("  ");
				threadInfo.append(ste.toString());
				threadInfo.append("\n");
			}
			StringBuilder throwableInfo = new StringBuilder();
			throwableInfo.append("Throwable Information:\n");
			throwableInfo.append(e.getMessage());
			throwableInfo.append("\n");
			throwableInfo.append(e.toString());
			throwableInfo.append("\n");
			throwableInfo.append("Throwable Stack Trace:\n");
			for(StackTraceElement ste : e.getStackTrace())
			{
				throwableInfo.append("  ");
				throwableInfo.append(ste.toString());
				throwableInfo.append("\n");
			}
			
			// Printing to stderr first keeps the trace visible even if a logging call below
			// throws.
			e.printStackTrace();
			LoggingManager.Log(LoggerObject.LOGLEVEL.EMERGENCY, "Unhandled exception on thread " + t.getName() + " (" + t.getId() + ")");
			LoggingManager.Log(LoggerObject.LOGLEVEL.EMERGENCY, threadInfo.toString().trim());
			LoggingManager.Log(LoggerObject.LOGLEVEL.EMERGENCY, throwableInfo.toString().trim());
			
			// Logging has already happened at this point; the checks below only decide whether a
			// dialog is also shown.
			if(false == LoggingManager.IsLoggingLevel(LoggerObject.LOGLEVEL.ERROR))
			{
				return;
			}
			
			// The popup window uses the main stage as its owner and centres on it, so the handler
			// stops here when the stage is missing.
			if(Main.Stage == null || Main.App == null)
			{
				return;
			}
			
			if(throwableInfo.toString().contains("(AbstractMasterTimer.java") || threadInfo.toString().contains("(AbstractMasterTimer.java"))
			{
				// exceptions from AbstractMasterTimer are logged but not shown to the user
				return;
			}
			
			StringBuilder emsg = new StringBuilder();
			emsg.append("Please call FSI as soon as possible with this information.\n\n");
			emsg.append("Unhandled exception on thread ");
			emsg.append(t.getName());
			emsg.append(" (");
			emsg.append(t.getId());
			emsg.append(")\n");
			
			LoggingManager.Display(LoggerObject.LOGLEVEL.CRITICAL, e, null, "Unhandled Exception Occured", emsg.toString());
		}};
		
}
