/*
 * Hooks AsyncTask calls after its own pre- and post-execute steps.
 */
package com.gartalin.library.javafx.concurrent;

public interface AsyncTaskExecuteListener {

    public void onPreExecute();

    public void onPostExecute();
}
