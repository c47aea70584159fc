/*
 * Reads country and telephony information from an Android Context. The country code falls back
 * from SIM to network to locale, and a reflective call checks for the telephony hardware feature.
 */
package app.util;

import java.lang.reflect.Method;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class CountryDetector
{
	/**
	 * Tries the SIM country, then the network country, then the locale's country.
	 *
	 * @return Upper-case country code or "" (when no country code can be detected)
	 */
	public static String getCountryCode(Context context)
	{
		// A null context gives "" instead of throwing.
		if (context == null)
		{
			return "";
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The locale is consulted only inside this block, so a device without a TelephonyManager
		// returns "" even when its locale carries a country.
		if (tm != null)
		{
			String codeFromSimCountry = tm.getSimCountryIso();
			if (codeFromSimCountry != null && codeFromSimCountry.length() > 0)
			{
				// Upper-casing turns an ISO value such as "de" into "DE".
				return codeFromSimCountry.toUpperCase();
			}
			String codeFromCardCountry = tm.getNetworkCountryIso();
			if (codeFromCardCountry != null && codeFromCardCountry.length() > 0)
			{
				return codeFromCardCountry.toUpperCase();
			}
			String codeFromLocale = context.getResources().getConfiguration().locale.getCountry();
			if (codeFromLocale != null && codeFromLocale.length() > 0)
			{
				return codeFromLocale.toUpperCase();
			}
		}
		return "";
	}

	/**
	 * Checks whether the device reports the telephony feature.
	 */
	public static Boolean hasTelephony(Context context)
	{
		// Starts false, so a missing service or manager, a non-Boolean result or any exception all
		// report no telephony.
		Boolean retval = false;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
		{
			return retval;
		}
		PackageManager pm = context.getPackageManager();
		if (pm == null)
		{
			return retval;
		}
		try
		{
			Class params[] = { String.class };
			// hasSystemFeature is looked up and invoked by reflection on the runtime class of the
			// PackageManager. Any failure in the lookup or the call lands in the empty catch below
			// and leaves false.
			Method method = pm.getClass().getMethod("hasSystemFeature", params);
			String paramTel = "android.hardware.telephony";
			Object result = method.invoke(pm, paramTel);
			if (result instanceof Boolean)
			{
				retval = new Boolean(((Boolean) result).booleanValue());
			}
		}
		catch (Exception e)
		{
		}
		return retval;
	}
}
