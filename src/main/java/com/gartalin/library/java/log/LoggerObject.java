/*
 * Writes log messages to a file asynchronously: callers filter messages against a maximum level
 * and queue them, and a background thread drains the queue into the file in append mode, stamping
 * each line with the time. After each batch the thread closes the file and, if it has grown past
 * the size limit, keeps only its newest part. Nothing reaches the file until the thread is started
 * by StartWritingThread, which SetLogName also calls. Level changes are pushed to registered
 * listeners.
 */
package com.gartalin.library.java.log;

import com.gartalin.library.java.utils.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class LoggerObject
{
	public static enum LOGLEVEL
	{
		VERBOSE,
		DEBUG,
		INFO,
		NOTICE,
		WARNING,
		ERROR,
		CRITICAL,
		ALERT,
		EMERGENCY
	}

	/**
	 * Told the new level each time the logging level changes.
	 */
	public interface LogLevelChangedListener
	{
		public void LogLevelChanged(LOGLEVEL Level);
	}

	/**
	 * Fallback name used when SetLogName receives null or an empty string.
	 */
	private final String													originalFileName;
	private final AtomicReference<String>									fileName;
	private final List<LogLevelChangedListener>								levelListeners;
	/**
	 * Size in bytes above which the file is shrunk, and the size it is cut down to, which is 90
	 * percent of the limit.
	 */
	private final AtomicInteger												maxFileSize		= new AtomicInteger();
	private final AtomicInteger												shrinkFileSize	= new AtomicInteger();
	/**
	 * Unbounded queue that hands messages from callers to the writer thread, so logging callers do
	 * not wait on file I/O.
	 */
	private final BlockingQueue<String>										messagesToWrite;

	private Thread															writingThread;
	private LOGLEVEL														currentLevel;

	public LoggerObject(final String LogFileName)
	{
		if ((LogFileName == null) || LogFileName.isEmpty())
		{
			throw new IllegalArgumentException("Log File Name Empty");
		}
		originalFileName = LogFileName;
		fileName = new AtomicReference<String>();
		fileName.set(LogFileName);
		// The default level ERROR lets ERROR, CRITICAL, ALERT and EMERGENCY through.
		currentLevel = LOGLEVEL.ERROR;
		levelListeners = new ArrayList<LogLevelChangedListener>();
		messagesToWrite = new LinkedBlockingQueue<String>();
		writingThread = new Thread(new writeRunnable());
		SetMaxFileSize(50000000);
	}

	public boolean IsWritingThread(Thread CheckThis)
	{
		if (CheckThis == writingThread)
		{
			return true;
		}
		return false;
	}

	public void StartWritingThread()
	{
		// A Thread object can be started only once, so a new one replaces a thread that has ended
		// or has been asked to stop.
		if ((writingThread == null) || writingThread.isInterrupted()
				|| (writingThread.getState() == Thread.State.TERMINATED))
		{
			writingThread = new Thread(new writeRunnable());
		}
		if (!writingThread.isAlive())
		{
			writingThread.start();
		}
	}

	/**
	 * Only requests a stop: the thread ends at its next take, and messages still queued stay there
	 * for a later thread.
	 */
	public void StopWritingThread()
	{
		if (writingThread != null)
		{
			writingThread.interrupt();
		}
	}

	public void SetLogName(String LogName)
	{
		if ((LogName == null) || LogName.isEmpty())
		{
			LogName = originalFileName;
		}
		boolean startThreadAgain = false;
		if (writingThread != null)
		{
			writingThread.interrupt();
			startThreadAgain = true;
		}
		fileName.set(LogName);
		if (startThreadAgain)
		{
			StartWritingThread();
		}
	}

	/**
	 * A value below 2,000,000 becomes 5,000,000 and a value above 50,000,000 becomes 50,000,000;
	 * e.g. 10,000,000 is kept and gives a shrink target of 9,000,000.
	 */
	public void SetMaxFileSize(int MaxSize)
	{
		if (MaxSize < 2000000)
		{
			MaxSize = 5000000;
		}
		if (MaxSize > 50000000)
		{
			MaxSize = 50000000;
		}
		maxFileSize.set(MaxSize);
		shrinkFileSize.set((int) (MaxSize * 0.9));
	}

	public boolean AddListener(final LogLevelChangedListener Listener)
	{
		synchronized (levelListeners)
		{
			// A listener that is already registered is not added twice, and true is still
			// returned.
			if (!levelListeners.contains(Listener))
			{
				return levelListeners.add(Listener);
			}
			else
			{
				return true;
			}
		}
	}

	public boolean RemoveListener(final LogLevelChangedListener Listener)
	{
		synchronized (levelListeners)
		{
			return levelListeners.remove(Listener);
		}
	}

	public void SetMaximumLevel(final LOGLEVEL Level)
	{
		this.currentLevel = Level;
		this.notifyListeners();
	}

	/**
	 * valueOf throws IllegalArgumentException for an unknown name, leaving the level unchanged, so
	 * "debug" works but "dbg" throws.
	 */
	public void SetMaximumLevel(final String Level)
	{
		this.currentLevel = fromString(Level);
		this.notifyListeners();
	}

	/**
	 * toInt ranks EMERGENCY as 0 up to VERBOSE as 8, and a level passes when its rank is no higher
	 * than the current one; with WARNING (4), ERROR (3) passes and INFO (6) is dropped.
	 */
	public boolean InMode(final LoggerObject.LOGLEVEL Level)
	{
		final int selLevel = toInt(Level);
		final int curLevel = toInt(this.currentLevel);
		if (curLevel >= selLevel)
		{
			return true;
		}
		return false;
	}

	public String GetCurrentLevelString()
	{
		return toString(this.currentLevel);
	}

	public LoggerObject.LOGLEVEL GetCurrentLevel()
	{
		return this.currentLevel;
	}

	public void DeleteLogFile()
	{
		// The writer thread creates the file again at the start of its next pass.
		final File LogFile = new File(fileName.get());
		if (LogFile.exists())
		{
			LogFile.delete();
		}
	}

	public void LogMessage(final String Message, final LoggerObject.LOGLEVEL Level)
	{
		this.writeToFile(Message, Level);
	}

	private void notifyListeners()
	{
		synchronized (levelListeners)
		{
			for (final LogLevelChangedListener listener : levelListeners)
			{
				listener.LogLevelChanged(this.currentLevel);
			}
		}
	}

	private void writeToFile(final String message, final LoggerObject.LOGLEVEL CommandLevel)
	{
		// Filtering happens before queuing, so suppressed messages never reach the writer thread;
		// a queued line looks like "WARNING: disk full".
		if (!this.InMode(CommandLevel))
		{
			return;
		}
		this.messagesToWrite.offer(CommandLevel.toString() + ": " + message.trim());
	}

	/**
	 * Inverse of toInt; any number outside 0 to 8 maps to EMERGENCY.
	 */
	public static LOGLEVEL fromInt(int Level)
	{
		switch (Level)
		{
			case 0 :
				return LOGLEVEL.EMERGENCY;
			case 1 :
				return LOGLEVEL.ALERT;
			case 2 :
				return LOGLEVEL.CRITICAL;
			case 3 :
				return LOGLEVEL.ERROR;
			case 4 :
				return LOGLEVEL.WARNING;
			case 5 :
				return LOGLEVEL.NOTICE;
			case 6 :
				return LOGLEVEL.INFO;
			case 7 :
				return LOGLEVEL.DEBUG;
			case 8 :
				return LOGLEVEL.VERBOSE;
			default :
				return LOGLEVEL.EMERGENCY;
		}
	}

	/**
	 * This is based on the LOGLEVELs highest to lowest, not lowest to highest
	 */
	public static int toInt(LOGLEVEL Level)
	{
		switch (Level)
		{
			case VERBOSE :
				return 8;
			case DEBUG :
				return 7;
			case INFO :
				return 6;
			case NOTICE :
				return 5;
			case WARNING :
				return 4;
			case ERROR :
				return 3;
			case CRITICAL :
				return 2;
			case ALERT :
				return 1;
			case EMERGENCY :
				return 0;
			default :
				return 0;
		}
	}

	public static LOGLEVEL fromString(final String Level)
	{
		return LOGLEVEL.valueOf(Level.toUpperCase(Locale.ROOT));
	}

	public static String toString(LOGLEVEL Level)
	{
		return StringUtils.toTitleCase(Level.name());
	}

	private class writeRunnable implements Runnable
	{
		@Override
		public void run()
		{
			Thread.currentThread().setName("Logging to File Thread");
			// The name is read once per thread, which is why a rename only takes effect after the
			// thread is restarted.
			final File LogFile = new File(fileName.get());
			while (true)
			{
				PrintWriter writer = null;
				try
				{
					// createNewFile does not create missing parent directories; if the file cannot
					// be created or written, the thread ends.
					if (!LogFile.exists())
					{
						LogFile.createNewFile();
					}
					if (!LogFile.exists())
					{
						return;
					}
					if (!LogFile.canWrite())
					{
						return;
					}
					// The file is opened in append mode for each batch and closed afterwards,
					// which lets shrinkLog rewrite it between batches.
					writer = new PrintWriter(new BufferedWriter(new FileWriter(LogFile, true)));
					// take blocks until at least one message arrives, then poll drains the rest
					// without blocking, so one open and close covers a whole burst.
					String message = messagesToWrite.take();
					do
					{
						writeMessage(writer, message);
						message = messagesToWrite.poll();
					}
					while (message != null);
				}
				catch (final InterruptedException e)
				{
					// An interrupt while waiting ends the thread. Other exceptions also end it,
					// and StartWritingThread can start it again.
					return;
				}
				catch (final Exception e)
				{
					return;
				}
				finally
				{
					if (writer != null)
					{
						try
						{
							writer.close();
							// Shrinking runs after close so the batch has been flushed to disk
							// before the file is measured.
							this.shrinkLog(LogFile);
						}
						catch (final Exception e)
						{
						}
					}
				}
			}
		}

		private void shrinkLog(final File LogFile)
		{
			FileChannel outChan = null;
			try
			{
				// The last shrinkFileSize bytes, the newest messages, are moved to the start, then
				// truncate cuts off the rest.
				if (LogFile.length() > maxFileSize.get())
				{
					outChan = new RandomAccessFile(LogFile, "rw").getChannel();
					final ByteBuffer newest = ByteBuffer.allocate(shrinkFileSize.get());
					// With a 5,000,000 limit, the target is 4,500,000, so a 5,100,000-byte file
					// keeps bytes from 600,000 onward; the cut can fall inside a line.
					outChan.read(newest, LogFile.length() - shrinkFileSize.get());
					// flip sets the buffer's limit to the bytes read, and the block is written at
					// offset 0.
					outChan.write(newest.flip(), 0);
					// Truncating after the write drops the old tail that now lies past the copied
					// block.
					outChan.truncate(shrinkFileSize.get());
				}
			}
			catch (final Exception e)
			{
			}
			finally
			{
				try
				{
					if (outChan != null)
					{
						outChan.close();
					}
				}
				catch (final IOException e)
				{
				}
			}
		}

		private void writeMessage(final PrintWriter writer, final String message)
		{
			final Calendar cal = Calendar.getInstance();
			writer.print(cal.get(Calendar.YEAR) + "/");
			// Calendar.MONTH counts from 0, so the test pads January through September, which are
			// printed as 01 to 09 after adding 1.
			if (cal.get(Calendar.MONTH) < 9)
			{
				writer.print("0");
			}
			writer.print((cal.get(Calendar.MONTH) + 1) + "/");
			if (cal.get(Calendar.DAY_OF_MONTH) < 10)
			{
				writer.print("0");
			}
			writer.print(cal.get(Calendar.DAY_OF_MONTH));
			writer.print(" ");
			switch (cal.get(Calendar.DAY_OF_WEEK))
			{
				case Calendar.SUNDAY :
					writer.print("SUN");
					break;
				case Calendar.MONDAY :
					writer.print("MON");
					break;
				case Calendar.TUESDAY :
					writer.print("TUE");
					break;
				case Calendar.WEDNESDAY :
					writer.print("WED");
					break;
				case Calendar.THURSDAY :
					writer.print("THU");
					break;
				case Calendar.FRIDAY :
					writer.print("FRI");
					break;
				case Calendar.SATURDAY :
					writer.print("SAT");
					break;
			}
			writer.print(" ");
			if (cal.get(Calendar.HOUR_OF_DAY) < 10)
			{
				writer.print("0");
			}
			writer.print(cal.get(Calendar.HOUR_OF_DAY) + ":");
			if (cal.get(Calendar.MINUTE) < 10)
			{
				writer.print("0");
			}
			// Minutes and seconds are separated by a dot, giving a stamp shaped like yyyy/MM/dd
			// DDD HH:mm.ss.
			writer.print(cal.get(Calendar.MINUTE) + ".");
			if (cal.get(Calendar.SECOND) < 10)
			{
				writer.print("0");
			}
			writer.print(cal.get(Calendar.SECOND) + " ");
			writer.println(message);
		}
	}
}
