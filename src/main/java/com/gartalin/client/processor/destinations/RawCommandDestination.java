package com.gartalin.client.processor.destinations;

import com.gartalin.client.executor.SystemExecutor;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;

/**
 * Input is the command code, then '-', then its arguments, ended by ']'. Only the first '-'
 * separates, so the arguments may hold more. Code and arguments run as one command line, split on
 * whitespace.
 */
public class RawCommandDestination extends BaseDestinationType {
	private final StringBuilder	code		= new StringBuilder();
	private final StringBuilder	arguments	= new StringBuilder();
	private boolean				toArguments	= false;

	public RawCommandDestination() {
		super();

		LoggingManager.Log( LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name() );
	}

	@Override
	protected void onAddData(char NewData) {
		if ( NewData == ']' ) {
			Finish();
		} else if ( NewData == '-' && !toArguments ) {
			toArguments = true;
		} else if ( toArguments ) {
			arguments.append( NewData );
		} else {
			code.append( NewData );
		}
	}

	@Override
	protected boolean onFinish() {
		// Without a code nothing runs.
		String cmd = code.toString().trim();

		if ( StringUtils.isStringValid( cmd ) ) {
			String args = arguments.toString().trim();

			if ( StringUtils.isStringValid( args ) ) {
				cmd = cmd + " " + args;
			}

			LoggingManager.Log( LoggerObject.LOGLEVEL.VERBOSE, "Executing Raw Command %s", cmd );

			SystemExecutor.ExecuteRawCommand( cmd );
		}

		return true;
	}

	@Override
	public String Name() {
		return "Raw Command";
	}
}
