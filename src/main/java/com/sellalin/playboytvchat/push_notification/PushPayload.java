/*
 * Mutable holder for a push's type and profile id, reused by PushBroadcaster for every dispatch.
 * The type checks trim whitespace first, so " 27 " counts as flash chat; a null type matches
 * neither check.
 */
package com.sellalin.playboytvchat.push_notification;

public class PushPayload {
    String TYPE_22 = "22";
    String TYPE_27 = "27";

    private String profileId;
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public boolean isTypeTwentyTwo() {
        if (type != null && type.trim().equals(TYPE_22)) {
            return true;
        }
        return false;
    }

    public boolean isFlashChat() {
        if (type != null && type.trim().equals(TYPE_27)) {
            return true;
        }
        return false;
    }


}
