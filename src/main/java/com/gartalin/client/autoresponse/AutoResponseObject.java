/*
 * Holds a trigger and reply pair: isDataFound reports whether the WaitFor text occurs in a block
 * of received characters, optionally ignoring case.
 */
package com.gartalin.client.autoresponse;

public class AutoResponseObject {

	/**
	 * A random id makes separately built objects unequal even with the same contents, so the
	 * listener's contains and remove treat each instance as distinct.
	 */
	private final double id = Math.random();
	final char[] WaitFor;
	final char[] ThenSend;
	private final boolean IsCaseSensitive;
	
	public AutoResponseObject(char[] WaitFor, char[] ThenSend, boolean IsCaseSensitive) {
		this.WaitFor = WaitFor;
		this.ThenSend = ThenSend;
		this.IsCaseSensitive = IsCaseSensitive;
	}
	
	boolean isDataFound(char[] SearchThis) {
		if (SearchThis == null || WaitFor == null) { return false; }
		if (SearchThis.length == 0 || WaitFor.length == 0) { return false; }
		// A trigger longer than the searched data cannot occur in it.
		if (WaitFor.length > SearchThis.length) { return false; }
		String dataString = new String(SearchThis);
		String waitForString = new String(WaitFor);
		if (IsCaseSensitive) {
			return dataString.contains(waitForString);
		} else {
			// Both sides are lowercased with the default locale before the substring test.
			return dataString.toLowerCase().contains(waitForString.toLowerCase());
		}
	}
	
	@Override
	public boolean equals(Object compareThis) {
		if (compareThis instanceof AutoResponseObject) { 
			AutoResponseObject compareMe = (AutoResponseObject)compareThis;
			if (compareMe.id != this.id) {
				return false;
			} else {
				return compareMe.WaitFor.equals(this.WaitFor) && 
					   compareMe.ThenSend.equals(this.ThenSend) &&
					   compareMe.IsCaseSensitive == this.IsCaseSensitive;
			}
		} else { return false; }
	}
	
	@Override
	public String toString() {
		return String.format("WaitAndSendObject, wait for |%s|, then send |%s|, is case sensitive? %s", new String(WaitFor), new String(ThenSend), IsCaseSensitive);
	}
}
