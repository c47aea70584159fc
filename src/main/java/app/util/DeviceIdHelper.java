package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The id of this installation on this device, sent as device_id and udid. It is made once, from
 * the device's ANDROID_ID when there is one, else at random, and kept in the app's preferences.
 */
public class DeviceIdHelper {
	private static final String PREFS = "device_id";
	private static final String KEY = "device_uuid";

	private final Context context;

	public DeviceIdHelper(Context context) {
		this.context = context;
	}

	public UUID getDeviceUuid() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String stored = prefs.getString(KEY, null);
		if (stored != null) {
			return UUID.fromString(stored);
		}
		UUID uuid;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId != null && androidId.length() > 0) {
			uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
		} else {
			uuid = UUID.randomUUID();
		}
		prefs.edit().putString(KEY, uuid.toString()).commit();
		return uuid;
	}

	public UUID getDeviceId() {
		return getDeviceUuid();
	}
}
