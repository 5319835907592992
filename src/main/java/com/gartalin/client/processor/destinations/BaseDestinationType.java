/*
 * Base for destinations that take a stream of characters one at a time until they decide they are
 * complete, then apply the result. AddData passes each character to the subclass's onAddData,
 * which calls Finish when its data ends. Finish runs onFinish and, when that returns true, runs
 * onCleanUp and reports the destination to DataProcessor. Each constructor also queues a watchdog
 * on one executor shared by all destinations, and the watchdog offers the user a reset if the
 * destination is still current after a fixed wait. ForceCancel is the other way a destination
 * ends.
 */
package com.gartalin.client.processor.destinations;

import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.AcceptTextWindow;
import com.gartalin.client.processor.DataProcessor;
import com.gartalin.client.window.StatusManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public abstract class BaseDestinationType {
	/**
	 * A single thread serves every instance, so watchdogs run one at a time in the order
	 * destinations were created. A watchdog that was queued behind another returns at once if its
	 * destination is no longer current by the time it starts.
	 */
	public static final ExecutorService	DestinationExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Watchdog for this instance. Finish and ForceCancel cancel it with interruption, and it is
	 * replaced when the user picks Continue.
	 */
	Future<?>							ProtectionTask;
	private Boolean						finished			= false;
	/**
	 * Last step reached, shown in the watchdog's dialog so a stalled destination can be placed.
	 */
	private String						taskPosition		= "Creation";

	public BaseDestinationType() {
		try {
			if ( !DestinationExecutor.isShutdown() && !DestinationExecutor.isTerminated() ) {
				// If the executor is shut down or rejects the task, the field stays null, and the
				// null checks in Finish and ForceCancel allow for that.
				ProtectionTask = DestinationExecutor.submit( new protectionCallable() );
			}
		} catch ( RejectedExecutionException re ) {
			// can ignore this
		}
	}

	public final void AddData(char NewData) {
		try {
			taskPosition = "AddData";

			onAddData( NewData );
		} catch ( Exception e ) {
			LoggingManager.Display(	LoggerObject.LOGLEVEL.ERROR, e, null, "Data for " + Name(),
									"A problem occured when adding data to the " + Name() + " destination" );
		}

	}

	protected abstract void onAddData(char NewData);

	protected final void Finish() {
		try {
			taskPosition = "Finish";

			StatusManager.SetMessage( "Finished Receiving " + Name(), false );
			StatusManager.Show();

			taskPosition = "onFinish";

			// Cleanup and the DataProcessor notice happen only when onFinish returns true, and
			// every subclass in these files returns true.
			if ( onFinish() ) {
				taskPosition = "onCleanup";

				onCleanUp();

				DataProcessor.DestinationFinished( this );
			}
		} finally {
			finished = true;

			if ( ProtectionTask != null ) {
				ProtectionTask.cancel( true );
			}
		}
	}

	protected abstract boolean onFinish();

	protected void onCleanUp() {
		// default
	}

	protected void onForceCancel() {
		// default
	}

	public abstract String Name();

	public boolean HasFinished() {
		return finished;
	}

	/**
	 * Cancels the watchdog first, even on a finished instance. The hooks are skipped when Finish
	 * or an earlier ForceCancel has already run.
	 */
	public void ForceCancel() {
		if ( ProtectionTask != null ) {
			ProtectionTask.cancel( true );
		}

		if ( finished ) {
			// already done
			return;
		}

		onCleanUp();

		onForceCancel();

		finished = true;
	}

	@Override
	public final String toString() {
		return "Data Destination - " + Name();
	}

	/**
	 * Watchdog task that returns true only when it showed the dialog. It returns false when the
	 * destination was not current, finished during the wait, or the task was interrupted.
	 */
	private class protectionCallable implements Callable<Boolean>, StageCallback {
		private static final int	WAIT_TIME	= 15;	// in seconds

		@Override
		public Boolean call() throws Exception {
			// The executor thread is reused, so the finally block renames it afterwards.
			Thread.currentThread().setName( "Destination Protection Runnable for " + Name() );

			try {
				if ( !DataProcessor.isCurrentDestinationThis( BaseDestinationType.this ) ) {
					return false;
				}

				// With WAIT_TIME at 15 this sleeps 15000 ms, and cancel(true) ends the sleep with
				// InterruptedException.
				Thread.sleep( WAIT_TIME * 1000 );

				if ( DataProcessor.isCurrentDestinationThis( BaseDestinationType.this ) ) {
					final AcceptTextWindow atw = new AcceptTextWindow( this );
					atw.SetTitle( "Possible Problem" );
					atw.SetAcceptButtonText( "Reset" );
					atw.SetCancelButtonText( "Continue" );

					StringBuilder bld = new StringBuilder();
					bld.append( "It has been " ).append( WAIT_TIME ).append( " seconds since the destination " )
							.append( Name() ).append( " was opened.\n" );
					bld.append( "The current task is currently at the position of " ).append( taskPosition )
							.append( "\n\n" );
					bld.append( "Normally this shouldn't happen but could be caused by a slow connection to the server. " );
					bld.append( "If this is happening regularly, please call FSI Support and explain at what time(s) you're seeing this message." );
					bld.append( "\n\nOnly press Reset if instructed by FSI Support otherwise press Continue" );

					atw.SetMessage( bld.toString() );
					atw.Show();

					return true;
				}
			} catch ( InterruptedException e ) {
				return false;
			} finally {
				Thread.currentThread().setName( "Finished Destination Protection" );
			}

			return false;
		}

		@Override
		public void onWindowShown(BaseStageWindow Window) {
			LoggingManager.Log( LoggerObject.LOGLEVEL.EMERGENCY, "Its been %d seconds since the destination %s was opened.",
								WAIT_TIME, Name() );
		}

		@Override
		public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response) {
			// Reset ends this destination, sends the single char '3' when connected and resets
			// DataProcessor. Continue queues a fresh watchdog for another full wait unless the
			// destination ended in the meantime.
			if ( Response == STAGE_RESPONSE.POSITIVE ) {
				LoggingManager.Log( LoggerObject.LOGLEVEL.EMERGENCY, "Resetting from destination %s", Name() );

				ForceCancel();

				if ( ConnectionManager.IsConnected() ) {
					ConnectionManager.SendData( new char[] { '3' } );
				}

				DataProcessor.Reset();

			} else {

				if ( !finished ) {
					ProtectionTask = DestinationExecutor.submit( new protectionCallable() );
				}

			}
		}

	}
	
	protected void debug(String message) {
		System.err.println( message );
	}
	
	/**
	 * A newline is appended to the pattern, and the pattern goes to printf with the given
	 * arguments.
	 */
	protected void debug(String message, Object...objs) {
		System.err.printf( message + "\n", objs );
	}
}
