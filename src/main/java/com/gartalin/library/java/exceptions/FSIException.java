/*
 * Checked exception that carries a title beside its message and cause, and whose toString renders
 * all of them, plus the stack traces, as one multi-line report.
 */
package com.gartalin.library.java.exceptions;

import com.gartalin.library.java.utils.StringUtils;

public class FSIException extends Exception
{
	private static final long	serialVersionUID	= 2368436641066465211L;

	private final String		title;

	public FSIException(final String Title, final String Message, final Throwable Cause)
	{
		super(Message, Cause);
		title = Title;
	}

	public String GetTitle()
	{
		return title;
	}

	@Override
	public String toString()
	{
		final StringBuilder msg = new StringBuilder();
		msg.append("FSI Exception\n");
		// The title and message lines appear only when StringUtils.isStringValid accepts them,
		// while the stack trace heading is written even when the trace is empty.
		if (StringUtils.isStringValid(title))
		{
			msg.append(" Title: ").append(title).append("\n");
		}
		if (StringUtils.isStringValid(this.getMessage()))
		{
			msg.append(" Message:\n   ").append(this.getMessage()).append("\n");
		}
		msg.append(" Stack Trace:\n");
		for (final StackTraceElement ele : this.getStackTrace())
		{
			msg.append("   ").append(ele.toString()).append("\n");
		}
		// Only one level of cause is reported; the cause's own cause is not walked.
		if (this.getCause() != null)
		{
			msg.append(" Cause Message:\n   ").append(this.getCause().getMessage()).append("\n");
			msg.append(" Cause Stack Trace:\n");
			for (final StackTraceElement ele : this.getCause().getStackTrace())
			{
				msg.append("   ").append(ele.toString()).append("\n");
			}
		}
		// trim removes the newline left after the last trace line.
		return msg.toString().trim();
	}

}
