package com.gartalin.library.java.net;

import com.gartalin.library.java.utils.CharsetEncoderDecoder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

/**
 * Wrapper around a Socket to simplify data transfer
 * @note This class is NOT thread safe
 */
public class TCPClient
{	
	// socket members
	private Socket socket = new Socket();
	/**
	 * Null until a connected socket has been given to openStreams; only the Ack methods check for
	 * null.
	 */
	private InputStream reader;
	private DataOutputStream writer;
	
	// charsets operators
	private final CharsetEncoderDecoder charsetencdec = new CharsetEncoderDecoder();
	
	
//---------------------------------------------------------------------------------------------
	/** 
	 * Default constructor, passes the US-ASCII character set name
	 */
	public TCPClient(){
		// Default constructor 
		this("US-ASCII");
	}
	
	/**
	 * Constructor with given charset name (the name is currently not used)
	 * @param useCharSet
	 */
	public TCPClient(String useCharSet){
		// set encoding/decoding replacement for invalid data
		charsetencdec.SetDecodingReplaceInvalidWith(" ");
		// getBytes() uses the platform default charset to produce the replacement bytes for
		// unmappable characters.
		charsetencdec.SetEncodingReplaceInvalidWith(" ".getBytes());
	}
	
	/**
	 * Init the client with a socket already opened
	 * @param Socket
	 * @throws IOException
	 */
	public void FromTCPServer(Socket Socket) throws IOException{
		// Replaces the socket created by the field initializer. Streams are opened only if the
		// given socket is already connected.
		socket = Socket;
		openStreams();
	}
	
	/**
	 * @return the socket
	 */
	public Socket getSocket() {
		return socket;
	}

	/**
	 * Return true if connection is active
	 * @see Socket.isConnected()
	 * @return boolean
	 */
	public boolean isConnected()
	{
		// Socket.isConnected stays true after the socket is closed, so this reports whether a
		// connection was ever made.
		return socket.isConnected();
	}
	
	/**
	 * Connect to the server
	 * @see Socket.connect(SocketAddress endpoint)
	 * @param endpoint
	 * @throws IOException
	 */
	public void Connect(SocketAddress endpoint) throws IOException{
		// open connection with addressip:port
		socket.connect(endpoint);
		// The streams are opened only after connect succeeds. If connect throws, reader and
		// writer keep their previous values.
		openStreams();
	}
	
	/**
	 * Connect to the server
	 * @see Socket.connect(SocketAddress endpoint,int timeout)
	 * @param endpoint
	 * @param timeout
	 * @throws IOException
	 */
	public void Connect(SocketAddress endpoint,int timeout) throws IOException{
		// open connection with addressip:port
		socket.connect(endpoint,timeout);
		openStreams();
	}
	
	/**
	 *  Toogle the keepalive feature
	 * @param KEEPALIVE
	 * @throws SocketException
	 */
	public void setKeepAlive(boolean KEEPALIVE) throws SocketException{
			socket.setKeepAlive(KEEPALIVE);
	}

	/**
	 * Set the socket read timeout and enable keepalive
	 * @param TIMEOUT
	 * @throws SocketException
	 */
	public void setTimeout(int TIMEOUT) throws SocketException{
			// A timeout of 0 means reads block indefinitely. Otherwise a blocked read throws
			// SocketTimeoutException after TIMEOUT milliseconds.
			socket.setSoTimeout(TIMEOUT);
			// Keepalive is switched on as a side effect of every timeout change.
			socket.setKeepAlive(true);
	}
	
	/**
	 * Set Linger timeout
	 * @param linger true to enable , false otherwise
	 * @param TIMEOUT time to wait for connection release in seconds
	 * @throws SocketException
	 */
	public void setLinger(boolean linger,int TIMEOUT) throws SocketException
	{
		// When linger is false, TIMEOUT is ignored by Socket.setSoLinger.
		socket.setSoLinger(linger, TIMEOUT);
	}
	
	/**
	 * Close socket and streaming
	 * @throws IOException
	 */
	public void Close() throws IOException{
		// The streams are closed only for a socket that connected. A never-connected socket is
		// skipped, since its streams are null.
		if (socket!=null&&socket.isConnected()){
			reader.close();
			writer.close();
			socket.close();
		}
	}
	
	/**
	 * Send raw ASCII keepaliveack message (the letter 'A')
	 * @throws IOException
	 */
	public void SendASCIIAck() throws IOException{
		// Does nothing when no output stream exists.
		if (socket.isConnected()&&writer!=null){
			Write("A");
			Flush();
		}
	}
	
	/**
	 * Read ACK from server
	 * @return true if the server respond OK otherwise false
	 * @throws Exception
	 */
	public boolean ReadASCIIAck () throws Exception{
		if (socket.isConnected()&&reader!=null){
			String ack = "";
			// Makes up to 10 reads, with a 50 ms pause after each empty result except the last.
			// That is at most 9 pauses, or 450 ms of sleeping.
			int cnt = 10;
			while (ack.length() == 0 && cnt > 0) {
				// Read throws at end of stream instead of returning an empty string.
				ack = Read(1);
				if (--cnt == 0) { break; }
				if (ack.length() == 0) {
				Thread.sleep(50); }
			}
			// Accepts either "A" or "a".
			return ack.toLowerCase().equals("a");
		}
		return false;
	}
	
	/**
	 * Send raw binary keepaliveack message (0x06)
	 * @throws IOException
	 */
	public void SendBinaryAck() throws IOException{
		if (socket.isConnected()&&writer!=null){
			Write((byte)0x06);
			Flush();
		}
	}
	
	/**
	 * Read binary ACK from server
	 * @return true if valid acknowledgment has been read , otherwise false
	 * @throws Exception
	 */
	public boolean ReadBinaryAck () throws Exception{
		if (socket.isConnected()&&reader!=null){
			// Blocks for one byte, subject to SO_TIMEOUT. End of stream gives -1 and so returns
			// false.
			int data = reader.read();
			if (data==0x06) return true;
			else return false;
		}
		return false;
	}

	//------------------READ METHODS----------------
	/**
	 * Read method for String result
	 * @param LENGTH number of bytes to read
	 * @return string
	 * @throws IOException 
	 */
	public String Read(int LENGTH) throws IOException{
		String method = "tcpClient.Read";
		String position = "";
		int toRead = LENGTH;
		
		try{
			position = "Data";
			
			// empty string
			String Data = "";
			
			// some variable
			int c;
			
			// max transmission unit
			int mtu = 1448;
			
			// byte buffer
			byte[] buff;
			
			// while we haven't read all packets
			while (toRead>0){		
				
				// crate byte array
				int thisPacket = toRead;
				// The request is split into chunks of at most 1448 bytes. For example, 3000 bytes
				// are read as 1448, 1448 and 104.
				if (thisPacket>mtu) thisPacket = mtu;
				position = "byte array";
				buff = new byte[thisPacket];
				
				// read from socket
				position = "read from socket";
				c = reader.read(buff);
				
				// minor check 
				if (c==-1) throw new IOException("Nothing received from socket!");
			
				// convert to string
				position = "from byte to string";
				// Decodes with the replacement set in the constructor, so invalid input becomes
				// spaces.
				Data += charsetencdec.Decode(ByteBuffer.wrap(buff, 0, c));
				thisPacket = c;
				
				// update variables
				toRead -= thisPacket;
			}
			
			// return the received string
			return Data;
		}
		catch(IOException e){
			// The message records the method and the step reached, for example
			// "tcpClient.Read.read from socket". The original exception is kept only as text.
			String exc = method + "." + position + "\n";
			exc += e.toString();
			throw new IOException(exc);
		}
	}
	
	/**
	 * Read method for byte array result
	 * @param LENGTH byte number to read
	 * @return byte array
	 * @throws IOException
	 */
	public byte[] ReadB (int LENGTH) throws IOException{
		String method = "tcpClient.ReadB";
		String position = "";
		int toRead = LENGTH;
		// Allocated before the try, so a negative LENGTH throws IllegalArgumentException
		// unwrapped. A LENGTH of 0 returns an empty array.
		ByteBuffer Data = ByteBuffer.allocate(LENGTH);
		
		// some variables
		int c;
		int mtu = 1448;
		byte[] buff;
		
		try{
			// while we haven't read all packets
			while (toRead>0){			
				
				// crate byte array
				int thisPacket = toRead;
				if (thisPacket>mtu) thisPacket = mtu;
				position = "byte array";
				buff = new byte[thisPacket];
				
				// read from socket
				position = "read from socket";
				c = reader.read(buff);
				
				// minor check 
				if (c==-1) throw new IOException("Nothing received from socket!");
			
				// store to output (the buffer keeps track of its own position)
				position = "resize array";
				Data.put(buff,0,c);
				thisPacket = c;
			
				// update variables
				toRead -= thisPacket;
				}
			
			// return the received byte array
			return Data.array();
		}
		catch(Exception e){
			// Any exception, not just I/O ones, is rethrown as an IOException carrying this method
			// and step prefix.
			String exc = method + "." + position + "\n";
			exc += e.toString();
			throw new IOException(exc);
		}
	}
	
	/**
	 * Read the available data into the given byte array
	 * @param Destination byte array
	 * @return number of readed bytes
	 * @throws IOException
	 */
	public int ReadToByteArray(byte[] Destination) throws IOException{
		String method = "TCPClient.ReadBSafe";
		String position = "";
		
		try{
			// Standard InputStream semantics apply: the read may fill only part of the array,
			// returns -1 at end of stream, and returns 0 for an empty array.
			return reader.read(Destination);
		}
		catch(Exception e){
			String exc = method + "." + position + "\n";
			exc += e.toString();
			throw new IOException(exc);
		}
	}
	
	/**
	 * Read method for char array result
	 * @param LENGTH byte number to read
	 * @return char array
	 * @throws IOException
	 */
	public char[] ReadC(int LENGTH) throws IOException {
		String method = "tcpClient.ReadC";
		String position = "";
		int toRead = LENGTH;
		// Allocated outside the try, so a negative LENGTH is not wrapped.
		CharBuffer Data = CharBuffer.allocate(LENGTH);
	
		try {
			// some variable
			int c;

			// max transmission unit
			int mtu = 1448;

			// byte buffer
			byte[] buff;

			// while we haven't read all packets
			while (toRead > 0) {
				// crate byte array
				int thisPacket = toRead;
				if (thisPacket > mtu) thisPacket = mtu;
				position = "byte array";
				buff = new byte[thisPacket];

				// read from socket
				position = "read from socket";
				c = reader.read(buff);

				// minor check
				if (c == -1) throw new IOException("Nothing received from socket!");

				// convert to char array
				position = "from byte to char";
				Data.put(charsetencdec.Decode(ByteBuffer.wrap(buff, 0, c)));
				thisPacket = c;

				// update variables
				toRead -= thisPacket;
			}

			// return the received char array
			return Data.array();
		} catch (Exception e) {
			String exc = method + "." + position + "\n";
			exc += e.toString();
			throw new IOException(exc);
		}
	}
	//-----------------END of READ METHODS----------
	
	
	//-------------CONVERT and WRITE METHODS---------
	/**
	 * Generic write method for byte 
	 * @param Data byte to write
	 * @throws IOException
	 */
	public void Write(byte Data) throws IOException{
		// check if flushing is needed
		flushIfNeeded(1);
		
		// write to socket
		writer.writeByte(Data);
	}
	
	/**
	 * Generic write method for character
	 * @param Data
	 * @throws IOException
	 */
	public void Write(char Data) throws IOException{
		// check if flushing is needed
		flushIfNeeded(2);
		
		// write to socket
		writer.writeChar(Data);
	}
	
	/**
	 * Generic write method for short
	 * @param Data
	 * @throws IOException
	 */
	public void Write(short Data) throws IOException{
		// check if flushing is needed
		flushIfNeeded(2);
		
		// write to socket
		writer.writeShort(Data);
	}
	
	/**
	 * Write integer to tcp socket
	 * @param Data
	 * @throws IOException
	 */
	public void Write(int Data) throws IOException{
		// check if flushing is needed
		flushIfNeeded(4);
		
		// write to socket
		writer.writeInt(Data);
	}
	

	/**
	 * Write string to socket.
	 * @param Data
	 * @throws IOException
	 */
	public void Write(String Data) throws IOException{
		// Encoded with the client's encoder, so unmappable characters become a space.
		ByteBuffer dataBytes;
		
		// encode the string
		dataBytes = charsetencdec.Encode(CharBuffer.wrap(Data));
		
		// check if flushing is needed
		flushIfNeeded(dataBytes.array().length);
		
		// write to socket
		writer.write(dataBytes.array());
	}
	
	
	/**
	 * If there is data in writer ensure that they will be sent with this call
	 * @throws IOException
	 */
	public void Flush() throws IOException {
		// Every flush is followed by a 10 ms pause, including flushes triggered by flushIfNeeded.
		writer.flush();
		
		// short pause after flushing
		try {
			// An interrupt ends the pause early and is swallowed. Because sleep clears the
			// interrupt status, callers will not see it.
			Thread.sleep(10);
		} catch (InterruptedException err){
			// do nothing here
		}
	}
	//-------------END of CONVERT and WRITE METHODS---------

	//--------------INTERAL METHODS--------------
	/**
	 * Open socket streams
	 * @throws IOException
	 */
	
	private void openStreams() throws IOException{
		// open writer and reader
		if (socket.isConnected()){
			// Created only for a connected socket. Otherwise the streams keep their previous
			// values.
			writer = new DataOutputStream(socket.getOutputStream());
			reader = socket.getInputStream();
		}
	}
	
	/**
	 * Check if there is a need for flush into method call
	 * @param Size in bytes
	 * @throws IOException
	 */
	private void flushIfNeeded(int Size) throws IOException{
		// flush first if the new data would exceed the send buffer size
		if (writer.size()+Size>socket.getSendBufferSize()){
			// send data if needed
			Flush();
		}
	}
	//--------------END of INTERAL METHODS--------------

}
