package com.gartalin.library.java.settings;

import com.gartalin.library.java.crypto.CryptoFailedException;
import com.gartalin.library.java.crypto.CryptoObject;
import com.gartalin.library.java.exceptions.FSIException;
import com.gartalin.library.java.exceptions.FSIExceptionHandler;
import com.gartalin.library.java.utils.Base64Utils;
import com.gartalin.library.java.utils.StringUtils;
import com.sun.crypto.provider.SunJCE;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** Abstract base class for all settings file types
 */
public abstract class SettingsFileObject implements
		SettingsFilesWatcherObject.SettingsFileWatcherInterface, SettingObject.SettingChangedListener, Cloneable
{
	/** Interface for listeners to know what a settings file is doing 
	 */
	public interface SettingsFileRWListener
	{
		/**@param settingsFile	Settings file about to be read
		 * 
		 */
		void SettingsFileAboutToBeRead( SettingsFileObject settingsFile );
		/**@param settingsFile	Settings file just read
		 * 
		 */
		void SettingsFileWasRead( SettingsFileObject settingsFile );
		/**@param settingsFile			Settings file about to be written
		 * @param willBeNewFile	 True if file will be new, false if overwriting
		 */
		void SettingsFileAboutToBeWritten( SettingsFileObject settingsFile, boolean willBeNewFile );
		/**@param settingsFile	Settings file just written
		 * 
		 */
		void SettingsFileWasWritten( SettingsFileObject settingsFile );
	}
	/** Interface for listeners to know what a settings file is doing 
	 */
	public interface SettingsUpdateListener
	{
		/**@param settingsFile	Settings file about to be updated
		 * 
		 */
		void SettingsWillBeUpdated( SettingsFileObject settingsFile );
		/**@param settingsFile	Settings file just updated
		 * 
		 */
		void SettingsWereUpdated( SettingsFileObject settingsFile );
	}

	/** Name of the file
	 */
	public final String FileName;
	private final List<SettingsFileRWListener> fileListeners;
	private final List<SettingsUpdateListener> updateListeners;
	private final List<SettingObject> settings;
	private final FSIExceptionHandler exceptionHandler;
	private final String rootTag;
	private CryptoObject cryptoObject;
	private Thread fileThread;
	private final AtomicBoolean listenForChanges = new AtomicBoolean(false);
	//Modification time of the file when it last held what the settings hold
	private volatile long lastSynced;

	/** Create a new settings file object
	 * @param ThisFileName		Name of the settings file
	 * @param RootTag			What to name the root tag (technically has no effect, but you should always use the same name for a given file)
	 * @param ExceptionHandler	Instance of object for receiving exceptions
	 * @param EncryptionKey		If not null, provides an encription object to the settings
	 * @param IVData			Initialisation Vector to go with the key
	 */
	public SettingsFileObject(
			final String ThisFileName,
			final String RootTag,
			final FSIExceptionHandler ExceptionHandler,
			final String EncryptionKey,
			final String IVData
			)
	{
		if ( !StringUtils.isStringValid(ThisFileName))
			throw new IllegalArgumentException("File Name is Invalid");
		if ( ExceptionHandler == null )
			throw new IllegalArgumentException("Exception Handler Is Invalid");
		FileName = ThisFileName;
		fileListeners = Collections.synchronizedList(new ArrayList<SettingsFileRWListener>());
		updateListeners = Collections.synchronizedList(new ArrayList<SettingsUpdateListener>());
		settings = Collections.synchronizedList(new ArrayList<SettingObject>());
		exceptionHandler = ExceptionHandler;
		if ( StringUtils.isStringValid(EncryptionKey))
		{
			try
			{
				cryptoObject = new CryptoObject(EncryptionKey.getBytes(),
						IVData.getBytes(),
						CryptoObject.KEY_ALGORITHM.TripleDES,
						CryptoObject.CIPHER_ALGORITHM.TripleDES);
				Security.addProvider(new SunJCE());
			}
			catch (SecurityException e)
			{
				cryptoObject = null;
			}
			catch (CryptoFailedException e)
			{
				cryptoObject = null;
			}
		}
		else
			cryptoObject = null;
		rootTag = RootTag;
	}

	/** Add settings to our settings file
	 * @param NewSettings	Settings to be added
	 */
	protected final void AddSettings( final SettingObject... NewSettings )
	{
		if ((NewSettings != null) && (NewSettings.length > 0) )
		{
			for ( SettingObject newSetting : NewSettings )
			{
				newSetting.SetCryptoObject(cryptoObject);
				settings.add(newSetting);
			}
		}
		else if ( NewSettings == null )
			throw new IllegalArgumentException("New Settings is null!");
	}

	/** Add setting to our settings file
	 * @param NewSetting	Setting to be added
	 */
	protected final void AddSetting( final SettingObject NewSetting )
	{
		if ((NewSetting != null) && !settings.contains(NewSetting))
		{
				NewSetting.SetCryptoObject(cryptoObject);
				settings.add(NewSetting);
		}
		else if ( NewSetting == null )
			throw new IllegalArgumentException("New Setting is null!");
	}

	/** Start updating the settings file when settings change
	 */
	public void StartUpdatingOnChanges()
	{
		listenForChanges.set(true);
		for ( SettingObject setting : settings )
			setting.AddChangeListener(this);
	}
	
	/** Stop updating the settings file when settings change
	 */
	public void StopUpdatingOnChanges()
	{
		listenForChanges.set(false);
		for ( SettingObject setting : settings )
			setting.RemoveChangeListener(this);
	}

	/** Listen for a set of events of file read/write
	 * @param Listener	Event listener to add
	 */
	public final void AddFileRWListener(final SettingsFileRWListener Listener)
	{
		if (!fileListeners.contains(Listener))
			fileListeners.add(Listener);
	}

	/** Stop listening for a set of events of file read/write
	 * @param Listener	Event listener to remove
	 */
	public final void RemoveFileRWListener(final SettingsFileRWListener Listener)
	{
		fileListeners.remove(Listener);
	}

	/** Listen for settings update events
	 * @param Listener	Event listener to add
	 */
	public final void AddUpdateListener(final SettingsUpdateListener Listener)
	{
		if (!updateListeners.contains(Listener))
			updateListeners.add(Listener);
	}

	/** Stop listening for settings update events
	 * @param Listener	Event listener to remove
	 */
	public final void RemoveUpdateListener(final SettingsUpdateListener Listener)
	{
		updateListeners.remove(Listener);
	}

	/** @param SettingName	Name of setting to get, can be tag or attribute
	 * @return Setting if found, or null if not
	 */
	public final SettingObject GetSetting( final String SettingName )
	{
		for ( SettingObject setting : settings )
			if ( setting.GetName().equals(SettingName))
				return setting;
		return null;
	}

	/** Write out current settings to our settings file, data will be overwritten
	 * @param WaitForFinish	True if you want call to block until finished, false otherwise
	 */
	@SuppressWarnings("synthetic-access")
	public final synchronized void WriteToFile(final boolean WaitForFinish)
	{
		if ((fileThread != null) && fileThread.isAlive())
		{
			try
			{
				fileThread.join();
			}
			catch (InterruptedException e)
			{
			}
		}
		fileThread = new Thread( new writeOnlyRunnable() );
		fileThread.start();
		if ( WaitForFinish )
		{
			try
			{
				fileThread.join();
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/** THIS METHOD WILL NOT OVERWRITE YOUR SETTINGS FILE, use WriteToFile for that.
	 * <br>Update our settings file if there are values in it that aren't listed with the default values.
	 * <br>If file doesn't exist, it will be created.
	 * @param	WaitForFinish	True if you want call to block until finished, false otherwise
	 */
	@SuppressWarnings("synthetic-access")
	public final synchronized void Update( final boolean WaitForFinish )
	{
		if ((fileThread != null)&& fileThread.isAlive())
		{
			try
			{
				fileThread.join();
			}
			catch (InterruptedException e)
			{
			}
		}
		fileThread = new Thread( new updateRunnable());
		fileThread.start();
		if ( WaitForFinish )
		{
			try
			{
				fileThread.join();
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	@SuppressWarnings("synthetic-access")
	private final synchronized void updateOneSetting( int SettingIndex )
	{
		if ((fileThread != null)&& fileThread.isAlive())
		{
			try
			{
				fileThread.join();
			}
			catch (InterruptedException e)
			{
			}
		}
		fileThread = new Thread( new updateOneSettingRunnable(SettingIndex));
		fileThread.start();
		try
		{
			fileThread.join();
		}
		catch (InterruptedException e)
		{
		}
	}

	/** Read in the values from our settings file
	 * @param WaitForFinish	True if you want call to block until finished, false otherwise
	 */
	@SuppressWarnings("synthetic-access")
	public final synchronized void ReadFromFile( final boolean WaitForFinish )
	{
		if ((fileThread != null)&& fileThread.isAlive())
		{
			try
			{
				fileThread.join();
			}
			catch (InterruptedException e)
			{
			}
		}
		fileThread = new Thread( new readOnlyRunnable() );
		fileThread.start();
		if ( WaitForFinish )
		{
			try
			{
				fileThread.join();
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	private Document getDocument( FileInputStream fileStream ) throws ParserConfigurationException, SAXException, IOException
	{
    	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    	// Settings files never need a DOCTYPE; refusing it blocks external entities
    	dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    	DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
    	if ( fileStream != null )
    		return dBuilder.parse(fileStream);
    	else
    		return dBuilder.newDocument();
	}

	/* (non-Javadoc)
	 * @see com.gartalin.library.java.settings.SettingsFilesWatcherObject.SettingsFileWatcherInterface#FileSystemEventHappened(java.nio.file.WatchEvent)
	 */
	@Override
	public final void FileSystemEventHappened(final WatchEvent<Path> Event)
	{
		WatchEvent.Kind<?> kind = Event.kind();
		if ( kind.equals(StandardWatchEventKinds.ENTRY_DELETE))
			new writeOnlyRunnable().run(); //Recreate deleted file
		else if ( new File(FileName).lastModified() != lastSynced ) //Our own writes are not read back over newer settings
			new readOnlyRunnable().run();
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public final void SettingChanged(
			final SettingObject Setting,
			final Object OldValue,
			final Object NewValue,
			final boolean FromFile )
	{
		if ( !settings.contains(Setting))
			return;
		//Else this is a setting we care about
		updateOneSetting(settings.indexOf(Setting));
	}

	@Override
	public String toString()
	{
		StringBuilder bld = new StringBuilder();
		bld.append("Settings file " + FileName );
		bld.append(", has " + settings.size() + " settings in it:");
		for ( SettingObject setting : settings )
			bld.append("\n" + setting.toString());
		return bld.toString();
	}

	private class writeOnlyRunnable implements Runnable
	{
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@SuppressWarnings("synthetic-access")
		@Override
		public void run()
		{
			boolean wasFileListening = listenForChanges.get();
			try
			{
				StopUpdatingOnChanges();
				fileWillBeWritten(true);
				File file = new File(FileName);
				if ( !file.exists() )
					if ( !file.createNewFile())
						throw new Exception("Cannot create settings file " + file.getAbsolutePath());
	    		Document doc = getDocument(null);
	    		Element rootElement = doc.createElement(rootTag);
	    		doc.appendChild(rootElement);
	    		boolean wasListening = false;
	    		for ( SettingObject setting : settings )
	    		{
	    			wasListening = setting.IsListeningForChanges();
	    			setting.StopListeningForChanges();
	    			setting.CreateAndAttachXMLNode(rootElement, doc);
	    			if ( wasListening )
	    				setting.StartListeningForChanges();
	    		}
        		// write the content into xml file
        		DOMSource source = new DOMSource(doc);
        		Result xmlOutput = new StreamResult( file );
        		TransformerFactory transformerFactory = TransformerFactory.newInstance();
        		Transformer transformer = transformerFactory.newTransformer();
        		transformer.transform(source, xmlOutput);
        		lastSynced = file.lastModified();
        		fileWasWritten();
			}
			catch (Exception e)
			{
				if ( e instanceof IllegalArgumentException )
				{
					FSIException fe = new FSIException(
							"Invalid Data In File " + FileName,
							e.getMessage(), e );
					exceptionHandler.ExceptionOccured(fe);
				}
				else
					exceptionHandler.ExceptionOccured(e);
			}
			finally
			{
				if ( wasFileListening )
					StartUpdatingOnChanges();
			}
		}
	}
	
	private class readOnlyRunnable implements Runnable
	{
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@SuppressWarnings("synthetic-access")
		@Override
		public void run()
		{
			FileInputStream fis = null;
			try
			{
				File file = new File(FileName);
				if ( !file.exists())
					new writeOnlyRunnable().run();
				fileWillBeRead();
				settingsWillBeUpdated();
				final long readModified = file.lastModified();
				Document doc;
				try
				{
					int attemptsLeft = 5;
					while ( true )
					{
						try
						{
							fis = new FileInputStream(file);
							doc = getDocument(fis);
							attemptsLeft = 5;
							break;
						}
						catch ( Exception e )
						{
							if ( fis != null )
								try
								{
									fis.close();
								}
								catch (IOException e1)
								{
								}
							try
							{
								Thread.sleep(150);
							}
							catch (InterruptedException e1)
							{
							}
							if ( --attemptsLeft < 0 )
								throw new Exception("Unable to open settings file "
										+ FileName , e );
						}
					}
				}
				catch (Exception e)
				{
					settingsWereUpdated();
					throw e;
				}
	    		try
	    		{
	    			int attemptsLeft = 5;
	    			while ( true )
	    			{
	    				try
	    				{
	    					Element rootEle = doc.getDocumentElement();
	    					rootEle.normalize();
			    			for ( SettingObject setting : settings )
			    			{
			    				Node settingNode = setting.FindSettingNode(rootEle);
			    				if ( settingNode == null )
			    					continue;
			    				else if (settingNode.getNodeType() == Node.ELEMENT_NODE ) 
			    					setting.SetValueFromXML((Element)settingNode);
			    			}
			    			break;
	    				}
	    				catch ( Exception e )
	    				{
	    					try
	    					{
	    						Thread.sleep(250);
	    					}
	    					catch (InterruptedException e1)
	    					{
	    					}
	    					if ( --attemptsLeft < 0 )
	    						throw e;
	    				}
	    			}
	    		}
	    		catch ( Exception e )
	    		{
					exceptionHandler.ExceptionOccured(e);
	    		}
				lastSynced = readModified;
				fileWasRead();
				settingsWereUpdated();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if ( e instanceof IllegalArgumentException )
				{
					FSIException fe = new FSIException(
							"Invalid Data In File " + FileName,
							e.getMessage(), e );
					exceptionHandler.ExceptionOccured(fe);
				}
				else
					exceptionHandler.ExceptionOccured(e);
			}
			finally
			{
				if ( fis != null )
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
					}
			}
		}
	}

	private class updateRunnable implements Runnable
	{
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@SuppressWarnings("synthetic-access")
		@Override
		public void run()
		{
			FileInputStream fis = null;
			try
			{
				File file = new File(FileName);
				if ( !file.exists())
				{
					new writeOnlyRunnable().run();
					return;
				}
				fileWillBeRead();
				fileWillBeWritten(false);
				settingsWillBeUpdated();
				boolean updateFile = false;
				//A file edited by another since our last write stays to be read after this one
				final boolean wasOurs = file.lastModified() == lastSynced;
				Document doc;
				try
				{
					int attemptsLeft = 5;
					while ( true )
					{
						try
						{
							fis = new FileInputStream(file);
							doc = getDocument(fis);
							break;
						}
						catch ( Exception e )
						{
							if ( fis != null )
								try
								{
									fis.close();
								}
								catch (IOException e1)
								{
								}
							try
							{
								Thread.sleep(100);
							}
							catch (InterruptedException e1)
							{
							}
							if ( --attemptsLeft < 0 )
								throw new Exception("Unable to open settings file "
										+ FileName , e );
						}
					}
				}
				catch (Exception e)
				{
					new writeOnlyRunnable().run();
					return; 
				}
        		Element rootEle = doc.getDocumentElement();
        		rootEle.normalize();
    			for ( int settingIdx = 0; settingIdx < settings.size(); settingIdx++ )
    				if ( updateOneSetting(settings.get(settingIdx), rootEle, doc ))
    					updateFile = true;
		        if ( updateFile )
		        {
	        		// write the content into xml file
	        		DOMSource source = new DOMSource(doc);
	        		StreamResult result = new StreamResult(file);
	        		TransformerFactory transformerFactory = TransformerFactory.newInstance();
	        		Transformer transformer = transformerFactory.newTransformer();
	        		transformer.transform(source, result);
	        		if ( wasOurs )
	        			lastSynced = file.lastModified();
	        		fileWasWritten();
		        }
		        else
		        	fileWasRead();
		        settingsWereUpdated();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				exceptionHandler.ExceptionOccured(e);
			}
			finally
			{
				if ( fis != null )
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
					}
			}
		}
	}

	private class updateOneSettingRunnable implements Runnable
	{
		private final int settingIndex;
		
		private updateOneSettingRunnable( final int SettingIndex )
		{
			settingIndex = SettingIndex;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@SuppressWarnings("synthetic-access")
		@Override
		public void run()
		{
			FileInputStream fis = null;
			try
			{
				File file = new File(FileName);
				if ( !file.exists())
				{
					new writeOnlyRunnable().run();
					return;
				}
				boolean updateFile = false;
				//A file edited by another since our last write stays to be read after this one
				final boolean wasOurs = file.lastModified() == lastSynced;
				Document doc;
				try
				{
					int attemptsLeft = 5;
					while ( true )
					{
						try
						{
							fis = new FileInputStream(file);
							doc = getDocument(fis);
							break;
						}
						catch ( Exception e )
						{
							if ( fis != null )
								try
								{
									fis.close();
								}
								catch (IOException e1)
								{
								}
							try
							{
								Thread.sleep(100);
							}
							catch (InterruptedException e1)
							{
							}
							if ( --attemptsLeft < 0 )
								throw new Exception("Unable to open settings file "
										+ FileName , e );
						}
					}
				}
				catch (Exception e)
				{
					new writeOnlyRunnable().run();
					return; 
				}
        		Element rootEle = doc.getDocumentElement();
        		rootEle.normalize();
    			updateFile = updateOneSetting(settings.get(settingIndex), rootEle, doc );
		        if ( updateFile )
		        {
	        		// write the content into xml file
	        		DOMSource source = new DOMSource(doc);
	        		StreamResult result = new StreamResult(file);
	        		TransformerFactory transformerFactory = TransformerFactory.newInstance();
	        		Transformer transformer = transformerFactory.newTransformer();
	        		transformer.transform(source, result);
	        		if ( wasOurs )
	        			lastSynced = file.lastModified();
		        }
			}
			catch (Exception e)
			{
				e.printStackTrace();
				exceptionHandler.ExceptionOccured(e);
			}
			finally
			{
				if ( fis != null )
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
					}
			}
		}
	}

	private final boolean updateOneSetting(
			final SettingObject setting,
			final Element rootEle,
			final Document doc )
	{
		try
		{
			Node settingNode = setting.FindSettingNode(rootEle);
			if ( settingNode == null )
			{
				setting.CreateAndAttachXMLNode(rootEle, doc);
				return true;
			}
			else if ( settingNode.getNodeType() != Node.ELEMENT_NODE )
				return false;
			Element settingEle = (Element)settingNode;
			String settingValue = setting.GetValueAsString();
			String fileValue = settingEle.getTextContent();
			if ( cryptoObject != null )
				if ( settingEle.getAttribute(SettingObject.XML_ATTR_ENC).toLowerCase().equals("true"))
					fileValue = new String(cryptoObject.Decrypt(Base64Utils.Decode(fileValue)));
			NamedNodeMap nodeAttribs = settingEle.getAttributes();
			boolean isFileValueValid = setting.IsStringValidValue( fileValue );
	    	boolean updateSettingInFile;
			if ( setting.UsesDateAttribute())
			{
				Node dateNode = nodeAttribs.getNamedItem(SettingObject.XML_ATTR_DATE);
				if ( dateNode != null )
				{
					//A date attribute exists, so we will compare dates to see if the file is newer
					String dateText = dateNode.getTextContent();
					if (( dateText != null ) && ( dateText.length() == 12 )) //Date is valid date
					{
						long fileDateInt = Long.valueOf(dateText);
						long settingDateInt = Long.valueOf(setting.GetDateChanged().getSDATE3withTIME());
		    	    	//Within the same minute the setting in memory, changed last, wins
		    	    	updateSettingInFile = settingDateInt >= fileDateInt;
					}
					else
						throw new FSIException("Invalid Date", "Invalid date for setting " + 
								setting.GetName() + " in file " + FileName, null );
				}
				else
			    	updateSettingInFile = true;
			}
			else
		    	updateSettingInFile = true;
			//Ok, now let's figure out what to do with this setting
			if ( settingValue.equals(fileValue))
				return false; //Values are equal, do nothing
			if ( updateSettingInFile )
			{
				//Setting in memory is newer than the setting in the file, so replace setting in file
				setting.CreateAndAttachXMLNode(rootEle, doc);
				return true;
			}
			//File value is newer, so update the setting
			if ( !isFileValueValid )
			{
				StringBuilder msg = new StringBuilder();
				msg.append("Invalid value for setting " + 
						setting.GetName() + " in file " + FileName + '\n' );
				msg.append("Value in file: " + settingNode.getTextContent() + '\n');
				if ( setting instanceof StringSettingObject )
					msg.append("Value must be a valid string\n");
				else if ( setting instanceof BooleanSettingObject )
					msg.append("Value must be true or false");
				else if ( setting instanceof IntegerSettingObject )
					msg.append("Value must be a number between -2.1 million and 2.1 million");
				throw new FSIException("Invalid Value", msg.toString(), null );
			}
			setting.SetValueFromXML(settingEle);
		}
		catch (Exception e)
		{
			exceptionHandler.ExceptionOccured(e);
		}
		return false;
	}

	private final void settingsWillBeUpdated()
	{
		for ( SettingsUpdateListener listener : new ArrayList<SettingsUpdateListener>(updateListeners) )
			listener.SettingsWillBeUpdated(this);
	}

	private final void settingsWereUpdated()
	{
		for ( SettingsUpdateListener listener : new ArrayList<SettingsUpdateListener>(updateListeners) )
			listener.SettingsWereUpdated(this);
	}

	private final void fileWillBeRead()
	{
		for ( SettingsFileRWListener listener : fileListeners )
			listener.SettingsFileAboutToBeRead(this);
	}

	private final void fileWasRead()
	{
		for ( SettingsFileRWListener listener : fileListeners )
			listener.SettingsFileWasRead(this);
	}

	private final void fileWillBeWritten( final boolean WillBeNewFile )
	{
		for ( SettingsFileRWListener listener : fileListeners )
			listener.SettingsFileAboutToBeWritten(this, WillBeNewFile);
	}

	private final void fileWasWritten()
	{
		for ( SettingsFileRWListener listener : fileListeners )
			listener.SettingsFileWasWritten(this);
	}
}
