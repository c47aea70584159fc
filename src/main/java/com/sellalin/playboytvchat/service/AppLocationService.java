/*
 * Wraps the system LocationManager to get a single location fix. requestLocation registers this
 * object for updates from the given provider and returns the last known fix at once. The first new
 * fix is passed to the stored LocationListener2, and then updates are removed. Only the Context
 * constructor sets locationManager. With the no-argument constructor the provider check returns
 * false, requestLocation returns null and stopLocationUpdates does nothing.
 */
package com.sellalin.playboytvchat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.sellalin.playboytvchat.q.LocationListener2;

public class AppLocationService extends Service implements
		LocationListener
{

	private LocationListener2 locationListener;
	private Location lastLocation;
	protected LocationManager locationManager;

	public AppLocationService(Context context)
	{
		// The manager is looked up through the passed context, so it must be a live context.
		// LOCATION_SERVICE is the constant inherited from Context.
		locationManager = (LocationManager) context
				.getSystemService(LOCATION_SERVICE);
	}

	public boolean isAnyProviderEnabled()
	{
		return locationManager != null && (
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
						locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}

	public AppLocationService()
	{

	}

	public Location requestLocation(String provider,
									 LocationListener2 listener)
	{
		// The listener is stored even when no updates get registered, so each call replaces the
		// previous listener.
		locationListener = listener;

		if (locationManager != null && locationManager.isProviderEnabled(provider))
		{
			// Updates arrive at most every 1000*60*2 = 120000 ms (two minutes), or after 10 metres
			// of movement.
			locationManager.requestLocationUpdates(provider,
					1000 * 60 * 2, 10, this);

			if (locationManager != null)
			{
				// This can be an old cached fix, or null if the provider has none.
				lastLocation = locationManager
						.getLastKnownLocation(provider);
				return lastLocation;
			}
		}

		return null;
	}

	public void stopLocationUpdates()
	{
		if (locationManager != null)
			locationManager.removeUpdates(this);
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public void onLocationChanged(Location location)
	{

		// The fix is passed on first, and then updates are removed, so each requestLocation call
		// yields at most one callback.
		if (locationListener != null)
		{
			locationListener.onLocationChanged(location);
		}
		if (locationManager != null)
			locationManager.removeUpdates(this);

	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	public void onStatusChanged(String provider, int status,
			Bundle extras)
	{

	}

}
