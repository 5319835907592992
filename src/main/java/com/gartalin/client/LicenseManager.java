package com.gartalin.client;

import com.gartalin.client.config.ConfigManager;
import com.gartalin.library.java.settings.LongSettingObject;

import java.util.concurrent.TimeUnit;

/**
 * Keeps track of the 30 day trial. The trial starts the first time it is asked about, and its start
 * date is kept in the TrialStartDate setting of the shared config. Nothing here licenses the
 * program; only the licensing server can.
 */
public final class LicenseManager {

	/**
	 * Length of the trial in days.
	 */
	private static final int TRIAL_DAYS = 30;

	/**
	 * The licensing states of the program.
	 */
	public enum LICENSE_STATUS { TRIAL, TRIAL_EXPIRED };

	/**
	 * Returns the whole days left of the trial, starting the trial if it has not started yet.
	 *
	 * @return		Days left, 0 once the trial has expired
	 */
	public static int DaysLeftOnTrial() {
		LongSettingObject trialStart = ConfigManager.GetSharedConfig().TrialStartDate;
		long now = System.currentTimeMillis();

		// 0 means the trial has not started, so it starts now
		if (trialStart.GetValue() <= 0l) {
			trialStart.SetValue(now);
		}

		long daysUsed = TimeUnit.MILLISECONDS.toDays(now - trialStart.GetValue());
		return (int) Math.max(0l, TRIAL_DAYS - daysUsed);
	}

	/**
	 * Returns the licensing state of the program.
	 *
	 * @return		TRIAL while days are left on the trial, TRIAL_EXPIRED after
	 */
	public static LICENSE_STATUS isLicensed() {
		return (DaysLeftOnTrial() > 0) ? LICENSE_STATUS.TRIAL : LICENSE_STATUS.TRIAL_EXPIRED;
	}

}
