/*
 * Declares two calls: closing a progress display and cancelling.
 */
package com.gartalin.client.fileio;

public interface BaseFileTask
{
	public void CloseProgress();
	public void Cancel();
}
