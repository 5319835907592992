/*
 * Starts external programs and opens documents or web addresses by the means the host OS offers,
 * chosen at call time from the os.name property. ExecuteOSCommand sends http addresses to
 * ViewWebsiteInBrowser and other targets to a configured command or the Windows file handler.
 * ExecuteJavaCommand launches a jar in a new JVM, and ExecuteRawCommand hands a whole line to
 * Runtime.exec. Command-plus-argument launches go through executeCommandWithArgument. Failures are
 * logged or shown in a popup and give a null Process instead of an exception, and null also comes
 * back when a page opens without a process.
 */
package com.gartalin.client.executor;

import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.BasicTextWindow;
import com.gartalin.client.popups.WebViewWindow;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemExecutor
{
	public static boolean isWindows()
		{
		return (System.getProperty("os.name").toLowerCase().contains("windows"));
		}

	public static boolean isMacOSX()
		{
		return (System.getProperty("os.name").toLowerCase().contains("mac"));
		}

	private static boolean isLinux()
		{
		// Any OS whose name matches neither check, not only Linux, is handled as Linux.
		return (!isWindows() && !isMacOSX());
		}

	private static Process ViewWebsiteInBrowser(final String URL)
		{
		// Only targets starting with "http" (case ignored, so https too) are opened; anything else
		// returns null.
		if (URL.toLowerCase(Locale.getDefault()).startsWith("http"))
			{
			final String customCmd = ConfigManager.GetCustomConfig().WebCommand.GetValue();
			if (StringUtils.isStringValid(customCmd))
				{
				// The value "internal", in any case, shows the page in the program's own
				// WebViewWindow; no process is started, so null is returned.
				if (customCmd.toLowerCase().equals("internal"))
					{
					WebViewWindow webView = new WebViewWindow();
					webView.SetURL(URL);
					webView.Show();
					return null;
					}
				return executeCommandWithArgument(customCmd,URL);
				}
			if (isWindows())
				{
				return executeCommandWithArgument("rundll32 url.dll,FileProtocolHandler",URL);
				}
			if (isMacOSX())
				{
				try
					{
					// Loaded by reflection so the class is only needed when this branch runs; any
					// failure is logged and gives null.
					Class<?> fileMgr = Class.forName("com.apple.eio.FileManager");

					Method openURL = fileMgr.getDeclaredMethod("openURL",new Class[] { String.class });

					openURL.invoke(null,new Object[] { URL });
					return null;
					}
				catch (Exception e)
					{
					LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR,e,null);
					return null;
					}
				}
			if (isLinux())
				{
				String[] browsers = { "firefox", "chrome", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
				String browser = null;
				// Each name is probed with "which" in list order, and waitFor blocks until the
				// probe ends; the first with exit status 0 is used, so firefox wins over chrome
				// when both exist. A failed probe is logged and the next name is tried.
				for (String tBrowser : browsers)
					{
					try
						{
						if (Runtime.getRuntime().exec(new String[] { "which", tBrowser }).waitFor() == 0)
							{
							browser = tBrowser;
							break;
							}
						}
					catch (Exception e)
						{
						LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR,e,null);
						}
					}
				if (StringUtils.isStringValid(browser))
					{
					return executeCommandWithArgument(browser,URL);
					}
				// No browser was found, so nothing is opened.
				return null;
				}
			}
		return null;
		}

	public static String TranslateSystemVariablesInString(final String OriginalString, final boolean ToLowerCase)
		{
		int idx;
		String sysVarName,sysVarValue;
		try
			{
			// Example: "%HOME%/x" with HOME set to "/home/u" becomes "/home/u/x"; a string without
			// '%' or of at most two characters comes back as it is.
			if ((!OriginalString.contains("%")) || (OriginalString.length() <= 2))
				{
				return OriginalString;
				}
			String TranslatedString = OriginalString;
			// A '%' in the last position is never examined, as no name can follow it.
			for (idx = 0; idx < (TranslatedString.length() - 1); idx++)
				{
				if (TranslatedString.charAt(idx) == '%')
					{
					int startPos = idx + 1, endPos;
					endPos = TranslatedString.indexOf('%',startPos);
					// An unclosed '%' ends the scan, keeping replacements already made.
					if (endPos < 0)
						{
						return TranslatedString;
						}
					// Jumping to the closing '%' skips an empty name such as "%%" or an unset
					// variable, leaving that text unchanged.
					idx = endPos;
					sysVarName = TranslatedString.substring(startPos,endPos);
					if (StringUtils.isStringValid(sysVarName))
						{
						sysVarValue = System.getenv(sysVarName);
						if (sysVarValue != null)
							{
							if (ToLowerCase)
								{
								sysVarValue = sysVarValue.toLowerCase();
								}
							// Quoting makes regex characters in the name and '$' or '\' in the
							// value literal; only the first occurrence is replaced, and idx = -1
							// restarts the scan at the start of the changed string.
							TranslatedString = TranslatedString.replaceFirst(Pattern.quote("%" + sysVarName + "%"),Matcher.quoteReplacement(sysVarValue));
							idx = -1;
							}
						}
					}
				}
			return TranslatedString;
			}
		catch (Exception e)
			{
			// Any exception, including one from a null OriginalString, returns the original
			// string.
			return OriginalString;
			}
		}

	public static Process ExecuteOSCommand(String Command)
		{
		if (Command.toLowerCase(Locale.getDefault()).startsWith("http"))
			{
			return ViewWebsiteInBrowser(Command);
			}
		// A configured GeneralCommand gets the target as its last argument and takes priority over
		// the Windows handler.
		final String customCmd = ConfigManager.GetCustomConfig().GeneralCommand.GetValue();
		if (StringUtils.isStringValid(customCmd))
			{
			return executeCommandWithArgument(customCmd,Command);
			}
		if (isWindows())
			{
			return executeCommandWithArgument("rundll32 url.dll,FileProtocolHandler",Command);
			}
		// Outside Windows with no configured command, the user sees a popup and null is returned.
		unsupportedOS(Command);
		return null;
		}

	public static Process ExecuteJavaCommand(final String JAR,final List<String> CLVs)
		{
		try
			{
			List<String> cmds = new ArrayList<String>();
			String jreExec = getJavaExecutable();
			cmds.add(jreExec);

			File jarFile = new File(JAR);
			cmds.add("-jar");
			// The canonical path resolves a relative JAR against the working directory; an
			// IOException from it reaches the generic catch.
			cmds.add(jarFile.getCanonicalPath());
			if (CLVs!=null)
				{
				cmds.addAll(CLVs);
				}

			ProcessBuilder pb = new ProcessBuilder(cmds);
			// Both streams go to fixed files in the working directory, so each launch replaces the
			// previous launch's output.
			pb.redirectError(new File("systemexecutor.error.txt"));
			pb.redirectOutput(new File("systemexecutor.output.txt"));
			return pb.start();
			}
		catch (FileNotFoundException e)
			{
			// Raised by getJavaExecutable when java.home is unset or the Mac binary is missing,
			// and shown to the user in a popup.
			LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR,e);
			final BasicTextWindow btw = new BasicTextWindow(null);
			btw.AddText("File Not Found");
			btw.DoneWithTitle();
			btw.AddText("Unable to find " + e.getLocalizedMessage()+"\n");
			btw.AddText("This is likely do to the operating system being unsupported or ");
			btw.AddText("not being fully implemented yet");
			btw.Show();
			return null;
			}
		catch (Exception e)
			{
			LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR,e,null);
			return null;
			}
		}

	public static Process ExecuteRawCommand(final String Command)
		{
		try
			{
			// Runtime.exec splits this single string on whitespace, so an argument with spaces
			// can't be passed as one.
			return Runtime.getRuntime().exec(Command);
			}
		catch (Exception e)
			{
			LoggingManager.Display(LoggerObject.LOGLEVEL.CRITICAL,e,null,"Cannot Execute Command","Cannot execute requested command " + Command);
			return null;
			}
		}

	private static Process executeCommandWithArgument(final String Command,final String Argument)
		{
		try
			{
			final List<String> cmd = new ArrayList<String>();
			// Only Command is split on whitespace; Argument is appended as one element, so
			// "rundll32 url.dll,FileProtocolHandler" with "C:\a b.txt" gives three elements and
			// the path keeps its space.
			final StringTokenizer st = new StringTokenizer(Command);
			while (st.hasMoreTokens())
				{
				cmd.add(st.nextToken());
				}
			cmd.add(Argument);
			return Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]));
			}
		catch (Exception e)
			{
			LoggingManager.Display(LoggerObject.LOGLEVEL.CRITICAL,e,null,"Cannot Execute Command","Cannot execute requested command " + Command + " " + Argument);
			return null;
			}
		}

	private static void unsupportedOS(final String Command)
		{
		final BasicTextWindow btw = new BasicTextWindow(null);
		btw.SetTitle("Unsupported OS");
		btw.DoneWithTitle();
		StringBuilder bld = new StringBuilder();
		bld.append("Your operating system is not fully supported at this time.\n");
		bld.append("The operating system found is ");
		bld.append(System.getProperty("os.name"));
		bld.append("\n");
		bld.append("Command attempted: ");
		bld.append(Command);
		btw.SetMessage(bld.toString());
		btw.Show();
		}

	private static String getJavaExecutable() throws FileNotFoundException
		{
		String jreDirectory = System.getProperty("java.home");

		if (jreDirectory == null)
			{
			throw new FileNotFoundException("java.home");
			}

		File exe;
		if (isWindows())
			{
			exe = new File(jreDirectory, "bin/javaw.exe");
			}
		// On Mac the absolute path of bin/java under java.home is returned after checking that it
		// exists and is a regular file; every other OS gets the bare name "java", left for the OS
		// to resolve.
		if (isMacOSX())
			{
			exe = new File(jreDirectory, "bin/java");
			if (!exe.exists())
				{
				throw new FileNotFoundException(exe.toString());
				}
			if (!exe.isFile())
				{
				throw new FileNotFoundException(exe.toString());
				}
			return exe.getAbsolutePath();
			}
		else
			{
			return "java";
			}
		}
	}
