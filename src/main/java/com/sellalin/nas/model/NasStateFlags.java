/*
 * Holds three process-wide booleans in one instance created on first getInstance; resetFlags
 * clears all three at once.
 */
package com.sellalin.nas.model;

public class NasStateFlags {
	
	private static NasStateFlags instance = null;

    private boolean active, pending, locked;

    private NasStateFlags() {}

    public static NasStateFlags getInstance() {
        if (instance == null) {
            instance = new NasStateFlags();
        }

        return instance;
    }

    public boolean getPending() {
        return pending;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getActive() {
        return active;
    }

    public void resetFlags() {
        this.active = false;
        // locked has no setter and is only ever set to false here, so getLocked always returns
        // false.
        this.locked = false;
        this.pending = false;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean getLocked() {
        return locked;
    }
}
