/*
 * Receives one AsyncTask outcome: result, cancellation, or failure exception.
 */
package com.gartalin.library.javafx.concurrent;

public interface AsyncTaskFinishedListener<TR> {

    public void onSuccessful(TR result);

    public void onCancelled();

    public void onFailed(Throwable exception);
}
