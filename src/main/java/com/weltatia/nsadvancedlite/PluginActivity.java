/*
 * Builds the plugin's settings screen from the preferences XML resource and wires three entries to
 * it. Changing the engine type shows a long toast, the scan entry opens ScanActivity, and the
 * upgrade entry asks the system to view a store listing through a market URI.
 */
package com.weltatia.nsadvancedlite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

/**
 * PluginActivity, the preference screen of the Plugin.
 */
public class PluginActivity extends PreferenceActivity
{
	// Preference Listener for engine type changes.
	private OnPreferenceChangeListener engineListener = new OnPreferenceChangeListener()
	{
		public boolean onPreferenceChange(Preference preference, Object value)
		{
			Toast.makeText(PluginActivity.this, R.string.pref_enginetype_chg, Toast.LENGTH_LONG).show();
			// Returning true lets the ListPreference persist the newly chosen value; the toast
			// only informs the user and does not block the change.
			return true;
		}
	};

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before the findPreference calls below, since the "engine_type", "scan_ecu" and
		// "go_pro" keys are only found once this XML is inflated.
		addPreferencesFromResource(R.xml.preferences);

		ListPreference listPref = (ListPreference) findPreference("engine_type");
		listPref.setOnPreferenceChangeListener(engineListener);

		findPreference("scan_ecu").setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
				startActivity(intent);
				return true;
			}
		});

		findPreference("go_pro").setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.weltatia.niadvanced"));
					startActivity(intent);
				}
				catch (Exception e)
				{
					// If no installed app handles the market URI, the exception is logged here
					// instead of crashing the screen; the click is reported as handled either way.
					Log.w("Advanced LT NISSAN", "Unable to Call GPlay!! [" + e.getMessage() + "]");
				} return true;
			}
		});
	}

	protected void onStart()
	{
		super.onStart();
	}
}
