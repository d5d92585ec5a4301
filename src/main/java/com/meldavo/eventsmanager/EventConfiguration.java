package com.meldavo.eventsmanager;

import com.meldavo.logging.LoggingUtils;
import com.meldavo.packagemanager.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses are created by reflection in Event.getConfiguration and need a public constructor
 * taking only the event identifier.
 */
public class EventConfiguration
{
	protected String eventIdentifier;
	protected String packageName;
	protected JSONObject configuration;
	/**
	 * Is 0 when no configuration file is loaded, after resetVersion(), or when "version" is
	 * missing or not an integer.
	 */
	public int version; // This integer holds the version of the package as specified in this.configuration.
	protected boolean resetVersion;


	/**
	 * If you want to subclass this class, you have declare a constructor with only one parameter -
	 * an event identifier (String).
	 *
	 * @param eventIdentifier
	 */
	public EventConfiguration(String eventIdentifier)
	{
		this.eventIdentifier = eventIdentifier;
		this.packageName = null;
		this.configuration = null;
		this.resetVersion = false;
	}

	/**
	 * Loads the configuration file based on the event identifier and packageName,
	 * then sets the version and populates the configuration values.
	 */
	public void update()
	{
		// Order matters: the version is read from the freshly loaded file before the values are
		// populated. configuration may be null when the values are populated.
		loadConfigurationFile();
		this.setConfigurationVersion();
		try {
			this.populateConfigurationValues();
		} catch (JSONException e) {
			// JSON errors are logged and swallowed. The version set above is kept.
			e.printStackTrace();
		}
	}

	/**
	 * Sub-classes must implement this method, reading the values from this.configuration
	 * and saving them to local variables.
	 */
	protected void populateConfigurationValues() throws JSONException
	{
		// Virtual method
	}

	private void loadConfigurationFile()
	{
		this.configuration = PackageManager.getInstance().getSubpackageConfiguration(this.eventIdentifier, this.packageName);
	}

	private void setConfigurationVersion()
	{
		if (this.configuration != null)
		{
			// Once resetVersion() is called, every later update() reports version 0. Nothing shown
			// clears the flag.
			if (!resetVersion){
				this.version = getVersionFromConfiguration(this.configuration);
			}else {
				this.version = 0;
			}

		}else {
			this.version = 0;
		}
	}

	private int getVersionFromConfiguration(JSONObject configuration) {
		int version = 0;
		try {
			version = configuration.getInt("version");
		}catch (JSONException e){
			LoggingUtils.logMessage("Error Get Event Configuration Version", e);
		}
		return version;
	}

	public int getVersion() {
		return this.version;
	}

	public void resetVersion()
	{
		resetVersion = true;
	}
}
