package com.gartalin.client.connection.ssh;

import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PublicKey;
import java.util.Collections;
import java.util.List;

import net.schmizz.sshj.transport.verification.HostKeyVerifier;

/**
 * This class is loaded up with all the necessary information to verify the server.
 */
public final class FSIServerHostKeyVerifier implements HostKeyVerifier {
    /**
     * Addresses the server is accepted at, from the shared config.
     */
    private final String[] validIPs = ConfigManager.GetSharedConfig().LogServerAddresses.GetValue().trim().split("[,\\s]+");
    
	/** {@inheritDoc} **/
	@Override
	public boolean verify(String hostname, int port, PublicKey key) {
		InetAddress inetAddress = null;
        try {
        	inetAddress = InetAddress.getByName(hostname);
        	for (String validIP : validIPs) {
        	    if (validIP.equals(inetAddress.getHostAddress())) {
        	        return true;
        	    }
        	}
        } catch (UnknownHostException uhe) {
            String msg = "We were unable to resolve the Acme URL of " + hostname + ".";
            LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR,
            						uhe,
            						null,
            						"Cannot Resolve Acme URL",
            						msg);
            return false;
        } catch (Exception e) {
        	String msg = "An error occured when trying to verify the Acme SFTP connection.";
            LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR,
            						e,
            						null,
            						"Error on Acme SFTP",
            						msg);
            return false;
        }
        return false;
	}

	/**
	 * The server is known by its address, not by a saved key, so no key type is preferred.
	 * @return an empty list
	 */
	@Override
	public List<String> findExistingAlgorithms(String hostname, int port) {
		return Collections.emptyList();
	}
}
