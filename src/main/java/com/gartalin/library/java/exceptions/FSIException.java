package com.gartalin.library.java.exceptions;

import com.gartalin.library.java.utils.StringUtils;

/**
 * Checked exception that carries a short title beside the message. toString renders the title, the
 * message, this stack and one level of cause.
 */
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
		if (StringUtils.isStringValid(title))
		{
			msg.append(new StringBuilder(" Title: ").append(title).append("\n").toString());
		}
		if (StringUtils.isStringValid(this.getMessage()))
		{
			msg.append(new StringBuilder(" Message:\n   ").append(this.getMessage()).append("\n").toString());
		}
		msg.append(" Stack Trace:\n");
		for (final StackTraceElement ele : this.getStackTrace())
		{
			msg.append(new StringBuilder("   ").append(ele.toString()).append("\n").toString());
		}
		// Only the direct cause is rendered; deeper causes are not walked.
		if (this.getCause() != null)
		{
			msg.append(new StringBuilder(" Cause Message:\n   ").append(this.getCause().getMessage()).append("\n")
					.toString());
			msg.append(" Cause Stack Trace:\n");
			for (final StackTraceElement ele : this.getCause().getStackTrace())
			{
				msg.append(new StringBuilder("   ").append(ele.toString()).append("\n").toString());
			}
		}
		// trim drops the newline left after the last stack line.
		return msg.toString().trim();
	}

}
