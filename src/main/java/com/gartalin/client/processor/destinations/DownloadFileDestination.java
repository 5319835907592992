/*
 * Collects a file location until 0x3, then starts a DownloadFileTask for it, choosing HTTP or SFTP
 * from how the location begins.
 */
package com.gartalin.client.processor.destinations;

import com.gartalin.client.fileio.DownloadFileObject;
import com.gartalin.client.fileio.DownloadFileTask;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;

public class DownloadFileDestination extends BaseDestinationType {
	private final StringBuilder	text	= new StringBuilder();

	public DownloadFileDestination() {
		super();

		LoggingManager.Log( LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name() );
	}

	@Override
	protected void onAddData(char NewData) {
		if ( NewData == 0x3 ) {
			Finish();
		} else {
			text.append( NewData );
		}
	}

	@Override
	protected boolean onFinish() {
		// Trimmed so surrounding spaces affect neither the validity check nor the scheme test.
		String fileURL = text.toString().trim();

		// A location that fails the check starts no download.
		if ( StringUtils.isStringValid( fileURL ) ) {
			final DownloadFileObject downloadObject = new DownloadFileObject( fileURL );

			DownloadFileTask downloadTask;

			// The test ignores case and matches only the prefix, so both HTTP and https locations
			// use HTTP, and everything else goes over SFTP.
			if ( fileURL.toLowerCase().startsWith( "http" ) ) {
				downloadTask = new DownloadFileTask( DownloadFileTask.DOWNLOAD_XFER_TYPE.HTTP );
			} else {
				downloadTask = new DownloadFileTask( DownloadFileTask.DOWNLOAD_XFER_TYPE.SFTP );
			}

			downloadTask.Start( downloadObject, false );
		}

		return true;
	}

	@Override
	public String Name() {
		return "Download File";
	}

}
