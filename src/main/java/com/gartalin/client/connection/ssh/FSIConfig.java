package com.gartalin.client.connection.ssh;

import net.schmizz.sshj.DefaultConfig;

/**
 * Configuration for every SSHClient this client builds: the terminal session and the SFTP
 * transfers. It keeps the sshj defaults, whose keep-alive the callers tune and whose compression
 * they turn on, so that all of them are set up in one place.
 */
public class FSIConfig extends DefaultConfig
{
}
