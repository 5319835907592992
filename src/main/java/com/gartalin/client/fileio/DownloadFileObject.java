/*
 * Holds one download request: the source URI, an optional local target file and what to do if that
 * file already exists. The public constructors default the target to null and the policy to ASK,
 * and the package-private fields are read directly by classes in this package.
 */
package com.gartalin.client.fileio;

import java.io.File;

public class DownloadFileObject
{
	public static enum OVERRIDE_EXISTING
	{
	YES,NO,ASK
	}
	
	final String downloadURI;
	final OVERRIDE_EXISTING overrideExisting;
	/**
	 * Not final, unlike the other fields, so it can be set after construction, for example when no
	 * file was passed.
	 */
	File localFile;
	
	public DownloadFileObject(final String DownloadURI)
		{
		this(DownloadURI,null,OVERRIDE_EXISTING.ASK);    	
		}
	
	public DownloadFileObject(final String DownloadURI,final File LocalFile)
		{
		this(DownloadURI,LocalFile,OVERRIDE_EXISTING.ASK);    	
		}
	
	public DownloadFileObject(final String DownloadURI,final OVERRIDE_EXISTING OverrideExisting)
		{
		this(DownloadURI,null,OverrideExisting);    	
		}
	    
	private DownloadFileObject(final String DownloadURI,final File LocalFile,final OVERRIDE_EXISTING OverrideExisting)
		{
		downloadURI=DownloadURI;
		localFile=LocalFile;
		overrideExisting=OverrideExisting;    	
		}
}
