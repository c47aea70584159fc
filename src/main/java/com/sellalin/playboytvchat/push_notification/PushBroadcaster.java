/*
 * Keeps one shared broadcaster that forwards push data to observers registered under string keys.
 * The FCM service calls dispatch, which writes type and profile id into a single reused
 * PushPayload and then calls each observer. Observers should read the payload during the callback,
 * since the next push overwrites it.
 */
package com.sellalin.playboytvchat.push_notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushBroadcaster {

	private static PushBroadcaster instance = new PushBroadcaster();
	private Map<String, PushObserver> observers = new HashMap<>();
	private PushPayload payload = new PushPayload();

	private PushBroadcaster() {
	}

	public static PushBroadcaster getInstance() {
		if (instance == null) {
			instance = new PushBroadcaster();
		}
		return instance;
	}

	public synchronized void removeObserver(String key, PushObserver observer) {
		if (observers.containsKey(key)) {
			observers.remove(key);
		}
	}

	private void notifyObservers() {
		List<PushObserver> snapshot;
		synchronized (this) {
			// The snapshot is taken under the lock, so observers can add or remove themselves
			// during the callback.
			snapshot = new ArrayList<>(observers.values());
		}
		for (PushObserver observer : snapshot) {
			observer.onPushReceived(payload);
		}
	}

	public void dispatch(String type, String profileId) {

		// Pushes without a profile id reach no observer, even when they carry a type.
		if (profileId != null) {
			payload.setType(type);
			payload.setProfileId(profileId);
			notifyObservers();
		}

	
	}

	public synchronized void addObserver(final String key, PushObserver observer) {
		// A second observer under an existing key is ignored, and the first one stays.
		if (!observers.containsKey(key)) {
			observers.put(key, observer);
		}
		String observerCountText = "currentObservers: " + observers.size();
	}
}
