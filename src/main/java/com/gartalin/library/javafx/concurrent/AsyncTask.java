/*
 * Runs onExecute once on a background thread and reports the outcome through subclass hooks and
 * listeners on the JavaFX application thread. Start marks the task RUNNING and runs the
 * pre-execute step on the FX thread. That step builds a JavaFX Task and starts its thread unless
 * Cancel has already been called. JavaFX then calls succeeded, cancelled or failed on the FX
 * thread. Each of these sets the final state, wakes any thread waiting in Start and runs the
 * post-execute hooks, then calls the subclass hook and finally the finished listeners.
 */
package com.gartalin.library.javafx.concurrent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.concurrent.Task;

public abstract class AsyncTask<TS, TR>
{
    /**
     * Created on the FX thread by preRunnable and null until then, so getValue returns null before
     * the task starts.
     */
    private thisTask task;
    private Thread taskThread;
    /**
     * Lets Start run its body at most once per instance; nothing resets it.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
 
    private STATE state;
    private final List<AsyncTaskFinishedListener<TR>> finishedListeners;
    private final List<AsyncTaskExecuteListener> executeListeners;

    public enum STATE {

        NOT_RUNNING,
        RUNNING,
        FAILED,
        CANCELLED,
        SUCCESSFUL
    }
    
    /**
     * Monitor shared by the timed wait in Start and the notifyAll in doneRunning.
     */
    private String waitForMe = "wait for me";
    
    
    public AsyncTask()
    {
        state = STATE.NOT_RUNNING;
        finishedListeners = Collections.synchronizedList(new ArrayList<>());
        executeListeners = Collections.synchronizedList(new ArrayList<>());
    }
 
    public final void AddExecuteListener(AsyncTaskExecuteListener Listener) {
        executeListeners.add(Listener);
    }

    public final void RemoveExecuteListener(AsyncTaskExecuteListener Listener) {
         executeListeners.remove(Listener);
    }

    public final void AddFinishedListener(AsyncTaskFinishedListener<TR> Listener) {
        finishedListeners.add(Listener);
    }

    public final void RemoveFinishedListener(AsyncTaskFinishedListener<TR> Listener) {
        finishedListeners.remove(Listener);
    }

    /**
     * Starts the task; does nothing if it has already been started.
     * @param Parameters the parameters passed to onExecute
     * @param WaitToFinish if set to true, the calling thread is blocked until the task has finished or five seconds have passed; ignored on the JavaFX application thread.
     */
    public final void Start(TS Parameters, boolean WaitToFinish)
    {
        // The compare-and-set makes a second concurrent call return instead of launching the task
        // twice.
        if (taskThread != null || task != null || !started.compareAndSet(false, true))
            return;

        //set this now
        state = STATE.RUNNING;

        preRunnable pre = new preRunnable(Parameters);

        // Pre-execute hooks run on the FX thread. When Start is called off it, they are queued,
        // and Start may return before the task thread exists.
        if (Platform.isFxApplicationThread()) {
            pre.run();
        } else {
            Platform.runLater(pre);
        }

        // Waiting on the FX thread would block the thread that runs the pre-execute step and the
        // completion callbacks, so the wait is skipped there.
        if (WaitToFinish && !Platform.isFxApplicationThread()) {
            try {
                synchronized (waitForMe) {
                    // Returns on notifyAll from doneRunning or after 5000 ms, with no way to tell
                    // which; an interrupt ends the wait and stays set on the thread.
                    waitForMe.wait(5000L); // wait for up to five seconds
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public final boolean isRunning () 
    {
        return state == STATE.RUNNING;
    }

    public final boolean isCancelled()
    {
        return state == STATE.CANCELLED;
    }

    public final boolean isDone()
    {
        // NOT_RUNNING also counts as done, so a task that was never started reports true.
        return state != STATE.RUNNING;
    }
    
    protected void onPreExecute()
    {
    }

    protected void onPostExecute() {
    }

    /**
     * Task.getValue stays null unless the task succeeds, so failed and cancelled runs also give
     * null here.
     */
    public TR getValue()
    {
        if (task != null)
        {
            return task.getValue();
        }
        else
        {
            return null;
        }
    }

    private final void preExecute() {
        onPreExecute();
        // Listeners run in insertion order after the subclass hook; null entries are skipped.
        for (AsyncTaskExecuteListener listener : executeListeners) {
            if (listener != null) {
                listener.onPreExecute();
            }
        }
    }

    private final void postExecute() {
        onPostExecute();
        for (AsyncTaskExecuteListener listener : executeListeners) {
            if (listener != null) {
                listener.onPostExecute();
            }
        }
    }
    
    protected void onUpdateMessage(String message)
    {
        System.out.println(message);
    }
    
    protected abstract TR onExecute(TS Parameters) throws Exception;

    /**
     * Queues onUpdateMessage on the FX thread, so onExecute can call it from the task thread.
     */
    protected final void updateMessage(final String message)
    {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                onUpdateMessage(message);
            }
        });       
    }
    
    private void updateMessageOnFXThread(final String message) {
        onUpdateMessage(message);
    }

    public final void Cancel()
    {
        // A finished run cannot become a cancelled one; from NOT_RUNNING or RUNNING the state
        // becomes CANCELLED at once.
        if (state == STATE.SUCCESSFUL || state == STATE.FAILED)
            return;

        state = STATE.CANCELLED;
        
        // task.cancel(true) interrupts the task thread and makes JavaFX call cancelled() on the FX
        // thread.
        if (task != null)
        {
            task.cancel(true);
        }
        
        if (taskThread != null && taskThread.isAlive()) {
            taskThread.interrupt();
        }
    }
    
    protected abstract void onSuccessful(TR result);

    protected abstract void onCancelled();

    protected abstract void onFailed(Throwable exception);

    private class thisTask extends Task<TR> {

        private final TS values;

        private thisTask(TS Values) {
            values = Values;
        }

        @Override
        protected final TR call() throws Exception {
            state = STATE.RUNNING;
            return onExecute(values);
        }

        /**
         * Runs onUpdateMessage directly on the calling thread instead of updating Task's message
         * property.
         */
        @Override
        protected final void updateMessage(final String message) {
            updateMessageOnFXThread(message);
        }

        @Override
        protected void succeeded() {
            state = STATE.SUCCESSFUL;
            // doneRunning comes first, so a thread waiting in Start is woken and the post-execute
            // hooks run before onSuccessful and the finished listeners.
            doneRunning();
            onSuccessful(getValue());

            for (AsyncTaskFinishedListener<TR> listener : finishedListeners) {
                listener.onSuccessful(getValue());
            }
        }

        @Override
        protected void cancelled() {
            state = STATE.CANCELLED;
            doneRunning();            
            onCancelled();

            for (AsyncTaskFinishedListener<TR> listener : finishedListeners) {
                listener.onCancelled();
            }
        }

        @Override
        protected void failed() {
            state = STATE.FAILED;
            doneRunning();
            onFailed(getException());

            for (AsyncTaskFinishedListener<TR> listener : finishedListeners) {
                listener.onFailed(getException());
            }
        }

        /**
         * Called from whichever completion path ends the run, or from preRunnable when the task
         * was cancelled before it started.
         */
        private void doneRunning() {
            synchronized (waitForMe) {
                waitForMe.notifyAll();
            }
            postExecute();
        }
    }

    private class preRunnable implements Runnable {

        private TS parameters;

        private preRunnable(TS Parameters) {
            parameters = Parameters;
        }

        @Override
        public void run() {

            try {
                // If a pre-execute hook throws, the finally block still creates the task and,
                // unless it was cancelled, starts it.
                preExecute();
            } finally {

                task = new thisTask(parameters);

                //start the task thread unless cancelled in the meantime
                if (state != STATE.CANCELLED) {
                    taskThread = new Thread(task);
                    taskThread.setName("FSI AsyncTask thread");
                    taskThread.start();
                } else {
                    // Cancel ran between Start and this step, so no thread is started, and the
                    // cancelled outcome is reported here in the same order as the cancelled()
                    // path.
                    task.doneRunning();
                    onCancelled();

                    for (AsyncTaskFinishedListener<TR> listener : finishedListeners) {
                        listener.onCancelled();
                    }
                }
            }
        }
    }

}
