package com.gartalin.client.connection.ssh;

import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.AcceptTextWindow;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.transport.verification.HostKeyVerifier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is loaded up with all the necessary information to verify the server 
 * host key. 
 */
public class FSIHostKeyVerifier implements HostKeyVerifier, StageCallback {
	/** Name of host key file. */
	private static final String FILENAME = "ssh_host_keys.cfg";
	
	/** XML Tag names.*/
	private static final String TAG_ROOT = "SSHHostKeys";
	private static final String TAG_CONTAINER = "hostkey";
	private static final String TAG_HOSTNAME = "hostname";
	private static final String TAG_KEY = "key";
	
	/** Key factories that can read a saved key. */
	private static final String[] KEY_FACTORIES = {"RSA", "EC", "Ed25519", "DSA"};

	//*** Data *****************************************************************
	/**
	 * Stores the server's hostname and key.
	 */
	private String serverHostname;
	private int serverPort;
	private PublicKey serverKey;
	
	/**
	 * Remember the last failure
	 */
	private STATUS status;
	
	private enum STATUS {
		UNKNOWN,				// No data yet
		NEW_KEY_AND_HOSTNAME,	// New data
		NEW_KEY_ONLY,			// Known hostname under a different key
		NEW_HOSTNAME_ONLY,		// Known key under a different hostname
		VALID					// It matched
	};

	//*** Methods **************************************************************
	/** {@inheritDoc} */
	public boolean verify(String hostname, int port, PublicKey key) {
		System.err.printf("Verifying Hostname %s, port %d\n", hostname, port);
		serverHostname = hostname;
		serverPort = port;
		serverKey = key;
		
		status = STATUS.UNKNOWN;
		try {
			status = checkFile();
			if (status != STATUS.VALID) 
				return false;
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Find the type of the key saved for this hostname:port, so the server is asked for 
	 * that key type first. 
	 * 
	 * @return the key type of the saved key, or an empty list if none is saved
	 */
	public List<String> findExistingAlgorithms(String hostname, int port) {
		List<String> algorithms = new ArrayList<String>();
		try {
			File keyFile = new File(FILENAME);
			if (keyFile.exists() == false)
				return algorithms;
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations to block external entities
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element rootEle = dbFactory.newDocumentBuilder().parse(keyFile).getDocumentElement();
			
			// Find the container holding our hostname and read the type of its key. 
			NodeList keyContainers = rootEle.getElementsByTagName(TAG_CONTAINER);
			for (int containerIdx = 0; containerIdx < keyContainers.getLength(); containerIdx++) {
				Element container = (Element)keyContainers.item(containerIdx);
				NodeList keys = container.getElementsByTagName(TAG_KEY);
				if (keys.getLength() == 0)
					continue;
				
				NodeList hostnames = container.getElementsByTagName(TAG_HOSTNAME);
				for (int hostnameIdx = 0; hostnameIdx < hostnames.getLength(); hostnameIdx++) {
					if (hostnames.item(hostnameIdx).getTextContent().equals(toFileHostname(hostname, port))) {
						String algorithm = keyType(stringToKey(keys.item(0).getTextContent()));
						if (algorithm != null)
							algorithms.add(algorithm);
					}
				}
			}
		} catch (Exception ex) {
			// Nothing is known since the file must be empty or corrupt. 
		}
		return algorithms;
	}
	
	/**
	 * Check the XML file for a matching hostname and key
	 * 
	 * @return the verification status of the hostname and key
	 * @throws Exception
	 */
	private STATUS checkFile() throws Exception {
		try {
			File keyFile = new File(FILENAME);
			
			// Does the config file exist? If not then create a new one and save the data
			if (keyFile.exists() == false) {
				keyFile.createNewFile();
				if (keyFile.exists() == false) {
					return STATUS.NEW_KEY_AND_HOSTNAME;
				}
			}
			
			// Get server key as string							
			String serverKeyStr = keyToString(serverKey.getEncoded());
			
			// Start going through the file 
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations to block external entities
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(keyFile);
			Element rootEle = doc.getDocumentElement();
			rootEle.normalize();
			
			// Get all host keys containers in the file 
			NodeList keyContainers = rootEle.getElementsByTagName(TAG_CONTAINER);
			if (keyContainers == null || keyContainers.getLength() == 0) {				
				// We have no key containers and thus no idea what to check so 
				return STATUS.NEW_KEY_AND_HOSTNAME;
			}
			
			// Walk through the key containers and see if one of them has
			// a matching host key. 
			for (int containerIdx = 0; containerIdx < keyContainers.getLength(); containerIdx++) {
				Element container = (Element)keyContainers.item(containerIdx);
				
				// Get all key elements in this container (should only be just one)
				NodeList keys = container.getElementsByTagName(TAG_KEY);
				if (keys == null || keys.getLength() == 0)
					continue;
				
				// Get the first key and compare with server's key.
				Node keyNode = keys.item(0);
				String fileKey = keyNode.getTextContent();
				if (fileKey.equals(serverKeyStr)) {
					// We found a matching key now check for the hostname. 
					NodeList hostnames = container.getElementsByTagName(TAG_HOSTNAME);
					if (hostnames == null || hostnames.getLength() == 0) {
						return STATUS.NEW_HOSTNAME_ONLY;
					}
					for (int hostnameIdx = 0; hostnameIdx < hostnames.getLength(); hostnameIdx++) {
						Node hostnameNode = hostnames.item(hostnameIdx);
						
						// Did we find our hostname?
						if (hostnameNode.getTextContent().equals(toFileHostname(serverHostname, serverPort))) {
							return STATUS.VALID;
						}						
					}
					return STATUS.NEW_HOSTNAME_ONLY;
				}
			}
			
			// If we are here then we have a mismatch so now we have to figure out 
			// what we want to do with this. We'll have to check for a mismatched 
			// key. 
			for (int containerIdx = 0; containerIdx < keyContainers.getLength(); containerIdx++) {
				Element container = (Element)keyContainers.item(containerIdx);
				
				// Get all host names elements in this container
				NodeList hostnames = container.getElementsByTagName(TAG_HOSTNAME);
				if (hostnames == null || hostnames.getLength() == 0)
					continue;
				
				// Find out if our hostname is in this container
				for (int hostnameIdx = 0; hostnameIdx < hostnames.getLength(); hostnameIdx++) {
					Node hostname = hostnames.item(hostnameIdx);
					if (hostname.getTextContent().equals(toFileHostname(serverHostname, serverPort))) {
						return STATUS.NEW_KEY_ONLY;
					}
				}
			}
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (SAXException sae) {
			// Nothing to update since the file must be empty or corrupt. 
		}
		return STATUS.NEW_KEY_AND_HOSTNAME;
	}
	
	/**
	 * Asks the user whether we should accept this SSH key information. 
	 */
	public void AskToVerify() {
		AcceptTextWindow atw = new AcceptTextWindow(this);
		atw.SetTitle("SSH Server Verification");
		atw.DoneWithHeader();
		
		// Add information intro
		atw.AddText("We're unable to verify the server's SSH identification key. ");
		switch (status) {
			case NEW_HOSTNAME_ONLY:
				atw.AddText("The key was found under another hostname:port pair.\n");
				break;
			case NEW_KEY_ONLY:
				atw.AddText("The hostname:port pair was found under a different key.\n");
				break;
			case UNKNOWN:
			case NEW_KEY_AND_HOSTNAME:
				atw.AddText("The hostname:port pair and key has never been connected to before.\n");
				break;
			case VALID:
				atw.AddText("There was nothing wrong with the hostname:port pair and key; they verified correctly.\n");
				break;
			default:
				break;
		}
		atw.AddText("\n");
		atw.AddText("Hostname: " + serverHostname + "\n");
		atw.AddText("Port: " + serverPort + "\n");
		atw.AddText("\nThis can be normal if you just received a server upgrade " +
				"or this is the first time this ");
		atw.AddText("client has connected to the server. ");
		atw.AddText("In very rare occasions, this can be caused by a phishing server " +
				"which can be a very serious problem.\n");
		atw.AddText("\nIf you have questions or concerns about this, please call the Acme technical support.");
		
		atw.Show();
	}
	
	/**
	 * Save to the XML file the current hostname and key.
	 */
	private void saveToFile() {
		try {
			File keyFile = new File(FILENAME);
			
			// Does the config file exist? If not then create a new one and save the data
			if (keyFile.exists() == false) {
				if (keyFile.createNewFile() == false) {
					throw new IOException("Cannot Create Key File");
				}
				if (keyFile.canWrite() == false) {
					throw new IOException("Cannot Write to Key File");
				}
				saveNewFile(keyFile);				
			} else {
				saveChangedFile(keyFile);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			status = STATUS.UNKNOWN;
			LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, ioe, null, "Cannot Save SSH Key", ioe.getMessage());
		}
	}
	
	/**
	 * Save the hostname and key in a new file.
	 * @param keyFile
	 */
	private void saveNewFile(File keyFile) {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			// Create XML file
			Document doc = dBuilder.newDocument();
			Element rootEle = doc.createElement(TAG_ROOT);
			doc.appendChild(rootEle);
			
			// Create hostkey element
			Element keyContainer = doc.createElement(TAG_CONTAINER);
			rootEle.appendChild(keyContainer);
			
			// Create hostname element
			Element hostEle = doc.createElement(TAG_HOSTNAME);
			hostEle.setTextContent(toFileHostname(serverHostname, serverPort));
			keyContainer.appendChild(hostEle);
			
			// Create the key element
			Element keyEle = doc.createElement(TAG_KEY);
			keyEle.setTextContent(keyToString(serverKey.getEncoded()));
			keyContainer.appendChild(keyEle);
			
			// Save the XML file
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer trans = transFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(keyFile);
			trans.transform(source, result);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (TransformerException tfe) {
			tfe.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Save the hostname and key in an existing file while leaving existing 
	 * data unchanged.
	 *  
	 * @param keyFile
	 */
	private void saveChangedFile(File keyFile) {
		try {		
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations to block external entities
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder;
			Document doc;
 
			dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(keyFile);
			Element rootEle = doc.getDocumentElement();
			rootEle.normalize();
		
			// Get all the container elements in this file
			NodeList keyContainers = rootEle.getElementsByTagName(TAG_CONTAINER);
			if (keyContainers == null || keyContainers.getLength() == 0) {
				// We have no key containers so we can assume
				// the file is empty or corrupt; we overwrite it. 
				saveNewFile(keyFile);
				return ;
			}
			
			// Walk through the containers and look for a one with 
			// a key that matches. 
			String serverKeyStr = keyToString(serverKey.getEncoded());
			String serverHostPort = toFileHostname(serverHostname, serverPort);
			int containerIndex = -1;
			for (int idx = 0; idx < keyContainers.getLength(); idx++) {
				Element oneContainer = (Element)keyContainers.item(idx);
				
				// Get all key elements in this container (should only be just one)
				NodeList keys = oneContainer.getElementsByTagName(TAG_KEY);
				if (keys == null || keys.getLength() == 0)
					continue;
				
				// Get the first key and compare with server's key.
				Node keyNode = keys.item(0);
				String fileKey = keyNode.getTextContent();
				if (fileKey.equals(serverKeyStr)) {
					containerIndex = idx;
					break;
				}
			}

			// Did we find an already existing container with a matching key?
			Element containerElement;
			if (containerIndex <= -1) {
				// No, create hostkey element
				containerElement = doc.createElement(TAG_CONTAINER);
				rootEle.appendChild(containerElement);
	
				// Create the key element
				Element keyElement = doc.createElement(TAG_KEY);
				keyElement.setTextContent(keyToString(serverKey.getEncoded()));
				containerElement.appendChild(keyElement);
				
				// Output the new key element
				outputNode(keyElement);
			} else {
				// Use already existing container. 
				containerElement = (Element)keyContainers.item(containerIndex);
			}
			
			// Now get the hostname elements in our container 
			NodeList hostnames = containerElement.getElementsByTagName(TAG_HOSTNAME); 
			int hostnameIndex = -1;
			for (int idx = 0; idx < hostnames.getLength(); idx++) {
				Node hostnameNode = hostnames.item(idx);
				if (hostnameNode.getTextContent().equals(serverHostPort)) {
					hostnameIndex = idx;
				}
			}
			
			// Did we not find the server's hostname?
			if (hostnameIndex <= -1) {
				// Create hostname element
				Element hostnameElement = doc.createElement(TAG_HOSTNAME);
				hostnameElement.setTextContent(serverHostPort);
				containerElement.appendChild(hostnameElement);
				
				// Output new hostname element
				outputNode(hostnameElement);			
			}

			// Output the container element
			outputNode(containerElement);
			
			// Now we walk through the key containers and look for hostnames 
			// that match and then remove them. 
			keyContainers = rootEle.getElementsByTagName(TAG_CONTAINER);
			for (int containerIdx = 0; containerIdx < keyContainers.getLength(); containerIdx++) {
				Element oneContainer = (Element)keyContainers.item(containerIdx);
				
				// Check to see if this container has a good hostname and key. 
				boolean badContainer = false;
					// Get all hostname elements in this container
					NodeList elements = oneContainer.getElementsByTagName(TAG_HOSTNAME);
					if (elements == null || elements.getLength() == 0) {
						// If the container has no hostnames, then we would have no way
						// of ever connecting to this. so we can just remove it. 
						badContainer = true;
					}
					// Get all key elements in this container
					elements = oneContainer.getElementsByTagName(TAG_KEY);
					if (elements == null || elements.getLength() == 0) {
						// We don't have a key now so remove this one.
						badContainer = true;
					}
				if (badContainer == true) {
					rootEle.removeChild(oneContainer);
					containerIdx--;
				} else {
					// Get all key elements in this container 
					NodeList keys = oneContainer.getElementsByTagName(TAG_KEY);
				
					// Get the first key and compare with server's key.
					Node key = keys.item(0);
					if (key.getTextContent().equals(serverKeyStr) == false) {
						// Not the current key. 
						// Get all hostname elements in this container 
						NodeList containerHostnames = oneContainer.getElementsByTagName(TAG_HOSTNAME);
	
						for (int hostnameIdx = 0; hostnameIdx < containerHostnames.getLength(); hostnameIdx++) {
							Element oneHostname = (Element)containerHostnames.item(hostnameIdx);
							
							// See if the current hostname matches our hostname
							if (oneHostname.getTextContent().equals(serverHostPort)) {
								// Yes, remove this hostname
								oneContainer.removeChild(oneHostname);
								hostnameIdx--;
							}
						}
						// Reget all hostname elements in this container 
						containerHostnames = oneContainer.getElementsByTagName(TAG_HOSTNAME);
						if (containerHostnames == null || containerHostnames.getLength() == 0) {
							// If the container has no hostnames, then we would have no way
							// of ever connecting to this. so we can just remove it. 
							rootEle.removeChild(oneContainer);
							containerIdx--;
						}
					}
				}
			}
			
			// Now output the XML file
			NodeList docNodes = doc.getChildNodes();
			for (int docIdx = 0; docIdx < docNodes.getLength(); docIdx++) {
				Node docNode = docNodes.item(docIdx);
				if (docNode.getNodeType() == Node.ELEMENT_NODE) {
					outputNode(docNode);
				}
			}
			
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer trans = transFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(FILENAME));
			trans.transform(source, result);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (TransformerException tfe) {
			tfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (SAXException sae) {
			sae.printStackTrace();
			// If we have an exception than it most likely is an empty file. 
			saveNewFile(keyFile);
		}
	}
	
	/**
	 * Walk the element tree of the node; nothing is printed.
	 * @param parentNode
	 */	
	private void outputNode(Node parentNode) {
		if (parentNode.getNodeType() != Node.ELEMENT_NODE)
			return ;
		
		outputNode(parentNode, 0);
	}
	
	/**
	 * Walk the element tree of the node at the given indent; nothing is printed.
	 * @param parentNode
	 */
	private void outputNode(Node parentNode, int indentCnt) {
		if (parentNode.getNodeType() != Node.ELEMENT_NODE)
			return ;
				
		// Does this node have children? 
		NodeList children = parentNode.getChildNodes();
		if (children != null && children.getLength() > 0) {
			// Does this node have an element child? 
			boolean hasElementChild = false;
			for (int idx = 0; idx < children.getLength(); idx++) {
				Node child = children.item(idx);
				if (child.getNodeType() == Node.ELEMENT_NODE)
					hasElementChild = true;
			}
			if (hasElementChild == true) {
				// Follow each element child down its tree path. 
				for (int idx = 0; idx < children.getLength(); idx++) {
					Node child = children.item(idx);
					if (child.getNodeType() == Node.ELEMENT_NODE)
						outputNode(child, indentCnt + 1);
				}
			}
		}
	}

	/**
	 * Convert the raw data to a colon separated hex string
	 * @param rawData
	 * @return
	 */
	private String keyToString(byte[] rawData) {
		StringBuilder bld = new StringBuilder();
		for (int idx = 0; idx < rawData.length; idx++) {
			bld.append(String.format("%02x", rawData[idx]));
			if (idx < rawData.length - 1)
				bld.append(":");
		}
		return bld.toString().trim();
	}
	
	/**
	 * Convert a colon separated hex string back to the raw data
	 * @param keyStr
	 * @return
	 */
	private byte[] stringToKey(String keyStr) {
		String[] hex = keyStr.trim().split(":");
		byte[] rawData = new byte[hex.length];
		for (int idx = 0; idx < hex.length; idx++) {
			rawData[idx] = (byte)Integer.parseInt(hex[idx], 16);
		}
		return rawData;
	}
	
	/**
	 * Get the SSH key type name of an encoded public key
	 * @param rawData
	 * @return the key type name, null if no key factory can read it
	 */
	private String keyType(byte[] rawData) {
		for (String factory : KEY_FACTORIES) {
			try {
				PublicKey key = KeyFactory.getInstance(factory).generatePublic(new X509EncodedKeySpec(rawData));
				return KeyType.fromKey(key).toString();
			} catch (GeneralSecurityException gse) {
				// Not this type of key, try the next one. 
			}
		}
		return null;
	}
	
	/**
	 * Combine the hostname and port into one string
	 * @param hostname
	 * @param port
	 * @return
	 */
	private String toFileHostname(String hostname, int port) {
		return hostname + ":" + port;
	}

	/** {@inheritDoc} */
	public void onWindowShown(BaseStageWindow window) { }

	/** {@inheritDoc} */
	public void onWindowHidden(BaseStageWindow window, STAGE_RESPONSE response) {
		if (response == StageCallback.STAGE_RESPONSE.POSITIVE) {
			// Accepted the key
			status = STATUS.VALID;
			
			// Update the config file
			saveToFile();
			
			// Continue connecting again
			if (status == STATUS.VALID)
				ConnectionManager.Connect();
		} else {
			// Do nothing
			status = STATUS.UNKNOWN;
		}
	}
}
