package com.gartalin.client.processor.destinations;

import com.gartalin.client.executor.SystemExecutor;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;

/**
 * Collects an operating system command up to 0x3 and hands it to the system executor, which opens
 * URLs in a browser and anything else with the configured or platform handler.
 */
public class OSCommandDestination extends BaseDestinationType {
	private final StringBuilder	command	= new StringBuilder();

	public OSCommandDestination() {
		super();

		LoggingManager.Log( LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name() );
	}

	@Override
	protected void onAddData(char NewData) {
		if ( NewData == 0x3 ) {
			Finish();
		} else {
			command.append( NewData );
		}
	}

	@Override
	protected boolean onFinish() {
		// A blank command runs nothing.
		String cmd = command.toString().trim();

		if ( StringUtils.isStringValid( cmd ) ) {
			LoggingManager.Log( LoggerObject.LOGLEVEL.VERBOSE, "Executing OS Command %s", cmd );

			SystemExecutor.ExecuteOSCommand( cmd );
		}

		return true;
	}

	@Override
	public String Name() {
		return "Operating System Command";
	}
}
