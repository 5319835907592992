package com.gartalin.client.fileio;

import com.gartalin.library.java.exceptions.FSIException;
import com.gartalin.library.java.utils.StringUtils;

import java.io.File;

import net.schmizz.sshj.xfer.FileSystemFile;

/**
 * An object describing a file to upload
 *
 */
public final class UploadFileObject
{
	/** The local file to upload */
	final FileSystemFile localFile;

	/** The path of the remote location to save the file to */
	final String remoteFileName;

	/**
	 * Default Constructor
	 * @param LocalFile The local file to upload
	 * @param RemoteFileName The path of the remote location to save the file to
	 */
	public UploadFileObject(File LocalFile, String RemoteFileName)
	{
		// LocalFile must not be null, because getPath() is called on it here.
		this.localFile = new FileSystemFile(LocalFile.getPath());
		this.remoteFileName = RemoteFileName;
	}

	/**
	 * Validate the upload object to see if the local file and the remote file name are valid
	 * @return True if both are valid
	 * @throws FSIException if the local file or the remote file name is invalid
	 */
	boolean TestIfValid() throws FSIException
	{
		// The checks run in this order: existence, then readability, then the remote name. The
		// method returns true or throws, never false.
		if (localFile != null && localFile.getFile() != null)
		{
			if (!localFile.getFile().exists())
				throw new FSIException("Invalid Local File", "Local file does not exist.\n" + "Local File: "
					+ localFile.getName(), null);

			if (!localFile.getFile().canRead())
				throw new FSIException("Invalid Local File", "Local file cannot be read.\n" + "Local File: "
					+ localFile.getName(), null);

			if (!StringUtils.isStringValid(remoteFileName))
				throw new FSIException("Invalid Destination File", "Destination file name is an invalid string.\n"
					+ "File Name: " + remoteFileName, null);

			return true;
		}
		else
			throw new FSIException("Invalid Local File", "Local file is null.", null);
	}
}
