package com.gartalin.client;

import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.library.java.settings.SettingObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import javafx.application.Platform;

/**
 * Contains information regarding the running version, and update channel, of the program.
 *
 * Two kinds of version numbers are tracked in the program version. The <b>Delta</b>
 * version is the version written to the version.properties file, such as "0001.003.02.00.00".
 * The <b>Update channel</b> version is a number that is rewritten from the delta version
 * depending on the build channel such as delta, charlie, beta or alpha.
 *
 * The update channel is read from the UpdateChannel setting of the shared config.
 *
 * Currently there are four possible values for the update channel: Delta, Charlie, Beta, Alpha.
 * These are in order from least risky to highest risk.
 *
 * The delta channel is the recommended channel for most end users.
 */
public final class Version {

	/**
	 * Flag indicating if a change listener has already been added to the UpdateChannel setting.
	 */
	private static boolean ChangeListenerAdded = false;

	/**
	 * These represent the channels available. Alpha is most risky, Delta is the recommended
	 * channel for most users.
	 */
	public enum UpdateChannelTypes { DELTA, CHARLIE, BETA, ALPHA };
	/**
	 * The currently active update channel. 
	 */
	private static UpdateChannelTypes currentUpdateChannel = UpdateChannelTypes.DELTA;

	/**
	 * Initializes the version tracking so that changes to the update channel are tracked.
	 * This must be accessed after the shared config is available so the UpdateChannel
	 * setting can be read.
	 */
	public static void Initialize() {
		// Initialize can be called more than once, so this flag keeps the listener from being
		// registered again. A second copy would call SetChannelType twice for every change.
		if (!ChangeListenerAdded) {
			// register a listener to the shared config update channel property so we can react to changes
			ConfigManager.GetSharedConfig().UpdateChannel.AddChangeListener(updateChannelListener);
			// The flag is set only after the listener is added.
			ChangeListenerAdded = true;
		}
	}

	/**
	 * Compares the current version to the default version. Default version is 1000.000.00.00.00,
	 * which as a delta version string is 1000.000.
	 *
	 * @return		True if value is default, false otherwise
	 */
	public static boolean isDefaultVersion() {
		// The delta version is always compared, whatever the active channel. For example, version
		// 1000.000.00.00.00 gives "1000.000" on every channel.
		return GetDeltaVersion().equals("1000.000");
	}

	/**
	 * Returns if the given type is current the same update channel, or
	 * a lower update channel.
	 *
	 * For example, if current update type channel is Beta then:
	 * Delta:   true
	 * Charlie: true
	 * Beta:    true
	 * Alpha:   false
	 *
	 * @param Type	The type to check against
	 * @return		Returns true if the current update channel type is Type or a higher type
	 */
	public static boolean isUpdateChannelOrHigher (UpdateChannelTypes Type) {
		// set integer representations of update channel types
		int channelValue;
		// current channel
		switch(currentUpdateChannel) {
		// A lower number means a riskier channel, and DELTA falls to the default of 4. For
		// example, with current BETA (2) and Type CHARLIE (3), 2 <= 3 returns true.
		case ALPHA: 	channelValue = 1; break;
		case BETA: 		channelValue = 2; break;
		case CHARLIE: 	channelValue = 3; break;
		default: 		channelValue = 4; break;
		}

		// This mapping must stay identical to the one above, or the comparison is meaningless.
		int typeValue;
		// type to check
		switch (Type) {
		case ALPHA: 	typeValue = 1; break;
		case BETA: 		typeValue = 2; break;
		case CHARLIE: 	typeValue = 3; break;
		default: 		typeValue = 4; break;
		}

		// if the current channel is less than or equal to the check channel, 
		// then the check channel is either a lower level or the same level
		return (channelValue <= typeValue);
	}

	/**
	 * Gets the text string representation of the program version.
	 *
	 * This will read the version text from the version.properties file and keep only
	 * the first non-empty portions of it, separated by periods. The number of portions
	 * depends on the update channel: 2 for delta, 3 for charlie, 4 for beta and 5 for alpha.
	 *
	 * For example, with the version 0001.003.02.12.44:
	 * Delta:   0001.003
	 * Charlie: 0001.003.02
	 * Alpha:   0001.003.02.12.44
	 *
	 * @return		Returns the version string
	 */
	public static String GetVersionFriendlyString() {
		// make sure the properties are loaded, and we know the version.
		if (!Main.PROPERTIES.containsKey(Main.VERSION_KEY)) {
			Initialize();
		}

		// will eventually have the version
		StringBuilder versionString = new StringBuilder();
		// read the version
		String version = Main.PROPERTIES.getProperty(Main.VERSION_KEY);

		// find the integer representation of the channel
		int versionsToUse = 2; // 2 for delta
		// The portion count must agree with GetVersionDecimalPlaces. For 0001.003.02.12.44, 2
		// portions give "0001.003" (3 places), 3 give "0001.00302" (5), 4 give 7 and 5 give 9.
		if (currentUpdateChannel == UpdateChannelTypes.CHARLIE) { versionsToUse = 3; }
		else if (currentUpdateChannel == UpdateChannelTypes.BETA) { versionsToUse = 4; }
		else if (currentUpdateChannel == UpdateChannelTypes.ALPHA) { versionsToUse = 5; }

		// This starts at 0 so the loop runs at least once. When no period remains, indexOf leaves
		// -1 and the loop ends after that last portion.
		int indexOfSplit = 0;
		String portion;
		// read each portion of the version between each period and add a period to the output
		while (indexOfSplit >= 0 && versionsToUse > 0) {
			// what is the next period?
			indexOfSplit = version.indexOf(".");
			// A doubled or leading period gives an empty portion. It is skipped and does not count
			// toward versionsToUse.
			if (indexOfSplit > -1) {
				// read up to the next period
				portion = version.substring(0, indexOfSplit);
				// remove this portion
				version = version.substring(indexOfSplit+1);
				// shift the position up by one, making up for the size of the period we just removed
				indexOfSplit = indexOfSplit + 1;
			} else { portion = version; }
			// if it's not empty, add it
			if (!portion.isEmpty()) {
				// update the number of versions we need to read
				versionsToUse--;

				// Every kept portion is followed by a period, and the single trailing one is
				// removed after the loop. At least one non-empty portion is therefore needed.
				versionString.append(portion);
				versionString.append(".");
			}
		}
		// remove the final period
		versionString.deleteCharAt(versionString.length()-1);
		return versionString.toString();
	}

	/**
	 * Returns the build version string.
	 *
	 * This takes the return value of GetVersionFriendlyString and keeps the first period,
	 * removing all the others.
	 *
	 * For example: 0001.003.02.12.44 ==> 0001.0031244.
	 *
	 * @return		Returns the build version as a string.
	 */
	public static String GetVersionDecimalString() {
		// get the friendly version
		String version = GetVersionFriendlyString();

		// split it up so we can remove all periods
		int end = version.indexOf(".");
		// The friendly string must contain a period, that is, at least two non-empty portions.
		// Example: "0001.003.02" splits into "0001" and "003.02", giving "0001.00302".
		String versionPart1 = version.substring(0, end);
		String versionPart2 = version.substring(end+1);

		// while there are periods, remove them
		while (versionPart2.contains(".")) {
			// replace removes every period in one pass, so this loop body runs at most once.
			versionPart2 = versionPart2.replace(".", "");
		}

		// now stick the two parts of the version back where the original period was
		return versionPart1+"."+versionPart2;
	}

	/**
	 * Return the build version as a set precision BigDecimal value 
	 *
	 * @return		Returns the build version as a BigDecimal
	 */
	public static BigDecimal GetVersionBigDecimal() {
		// build the decimal version
		BigDecimal value = new BigDecimal(GetVersionDecimalString());
		// set the scale to the channel's number of decimal places, without any rounding
		value = value.setScale(GetVersionDecimalPlaces(), RoundingMode.UNNECESSARY);
		// The scale comes from the active channel. With UNNECESSARY, widening pads with zeros
		// ("0001.003" at scale 5 becomes 1.00300). Any non-zero digit beyond the scale throws
		// ArithmeticException.
		return value;
	}


	/**
	 * Represents the original delta version of the program. This will remain constant across all
	 * update channel versions.
	 *
	 * @return		Returns the delta version as a string.
	 */
	public static String GetDeltaVersion() {
		// if it is the delta type, just return the version string
		if (currentUpdateChannel == UpdateChannelTypes.DELTA) {
			// The channel is switched to DELTA only for the call and restored before returning.
			// For example, alpha 0001.003.02.12.44 gives "0001.003".
			return GetVersionDecimalString();
		} else {
			// keep track of the current update channel
			UpdateChannelTypes oldType = currentUpdateChannel;
			// temporarily set to the delta type
			currentUpdateChannel = UpdateChannelTypes.DELTA;
			// get the string
			String version = GetVersionDecimalString();
			// restore the old type
			currentUpdateChannel = oldType;
			return version;
		}
	}

	/**
	 * Represents the original delta version of the program as a double. This will remain constant across all
	 * update channel versions.
	 *
	 * @return		Returns the delta version as a double.
	 */
	public static double GetDeltaVersionDouble() {
		// if it is the delta type, just return the version string
		if (currentUpdateChannel == UpdateChannelTypes.DELTA) {
			// Same temporary switch as GetDeltaVersion. For example, "0001.003" becomes 1.003.
			return GetVersionBigDecimal().doubleValue();
		} else {
			// keep track of the current update channel
			UpdateChannelTypes oldType = currentUpdateChannel;
			// temporarily set to the delta type
			currentUpdateChannel = UpdateChannelTypes.DELTA;
			// get the double
			double version = GetVersionBigDecimal().doubleValue();
			// restore the old type
			currentUpdateChannel = oldType;
			return version;
		}
	}

	/**
	 * Determine how many decimal places to return on the version number.
	 *
	 * @return	The number of decimal places
	 */
	public static int GetVersionDecimalPlaces() {
		// modify the version string depending on which update channel we have selected
		if (currentUpdateChannel == UpdateChannelTypes.CHARLIE) { return 5; } // charlie has 2 numbers so we are allowed 5 decimal places
		else if (currentUpdateChannel == UpdateChannelTypes.BETA) { return 7; } // beta has 4 numbers so we are allowed 7 decimal places
		else if (currentUpdateChannel == UpdateChannelTypes.ALPHA) { return 9; } // alpha has 6 numbers so we are allowed 9 decimal places
		else { return 3; } // default to 3 places for delta
	}

	/**
	 * Gets the update channel as a text string.
	 * Will return an empty string if it's the delta channel.
	 *
	 * @return		Return the current update channel as a lowercase string
	 */
	public static String GetUpdateChannelString() {
		// the delta type is returned as an empty string
		if (currentUpdateChannel == UpdateChannelTypes.DELTA) {
			// This gives "" for delta and the lowercase enum name otherwise, for example "beta".
			return "";
		}
		else {
			// set the return type to the name of the current channel in lowercase.
			return currentUpdateChannel.name().toLowerCase();
		}
	}

	/**
	 * Gets the active update channel 
	 *
	 * @return		Return the current update channel as an enumerator
	 */
	public static UpdateChannelTypes GetUpdateChannel() {
		return currentUpdateChannel;
	}

	/**
	 * Converts the given string to the correct UpdateChannelType
	 * Case insensitive.
	 *
	 * If the String is not found, default to delta
	 *
	 * @param Name	The name of the update channel.
	 * @return		Returns the type
	 */
	public static UpdateChannelTypes ReadChannelType(String Name) {
		// check to see which update channel name we are given, default to delta
		if (Name.toUpperCase(Locale.ROOT).equals(UpdateChannelTypes.ALPHA.name())) return UpdateChannelTypes.ALPHA;
		// Matching is case-insensitive through toUpperCase. Any unrecognised text, including ""
		// and "delta", gives DELTA. Name must not be null.
		if (Name.toUpperCase(Locale.ROOT).equals(UpdateChannelTypes.BETA.name())) return UpdateChannelTypes.BETA;
		if (Name.toUpperCase(Locale.ROOT).equals(UpdateChannelTypes.CHARLIE.name())) return UpdateChannelTypes.CHARLIE;
		return UpdateChannelTypes.DELTA;
	}

	/**
	 * Sets the update channel.
	 *
	 * Make sure this exists in the UpdateChannelTypes list.
	 * 
	 * This is called when the UpdateChannel setting is changed.
	 *
	 * @param NewUpdateChannel	The name of the update channel, must match the values in UpdateChannelTypes
	 * @see UpdateChannelTypes
	 */
	public static void SetChannelType(String NewUpdateChannel) {
		// set the type
		currentUpdateChannel = ReadChannelType (NewUpdateChannel);

		// make sure the developer menu is accessible or not depending on the channel we selected
		Main.SetDeveloperTab(currentUpdateChannel == UpdateChannelTypes.ALPHA);

		// save it to config
		ConfigManager.GetSharedConfig().UpdateChannel.SetValue(currentUpdateChannel.name());
	}

	/**
	 * Respond to setting changes events from the UpdateChannel setting
	 */
	private final static SettingObject.SettingChangedListener<String> updateChannelListener = (Setting, OldValue, NewValue, FromFile) -> {
		// handle a change by calling the SetChannelType function, on the FX thread as it changes the tabs
		Platform.runLater(new SafeRunnable("Update Channel Setting Changed") {
			@Override
			public void runThis() {
				SetChannelType(NewValue);
			}
		});
	};

}
