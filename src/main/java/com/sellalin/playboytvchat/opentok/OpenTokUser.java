/*
 * Serializable holder for a chat user's profile id, display name and online state, set and read
 * through plain accessors.
 */
package com.sellalin.playboytvchat.opentok;

import java.io.Serializable;

public class OpenTokUser implements Serializable {

    /**
     * A fixed serial id keeps serialized instances readable across builds as long as the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 6953436541892117434L;

    /**
     * Three presence values; a new user has a null state until setOnlineState is called.
     */
    public enum OnlineState {
        OnlineStateOffline,
        OnlineStateOnline,
        OnlineStateBusy
    }


    private String                 profileId;
    private String                 profileName;
    private OnlineState            onlineState;


    public OnlineState      getOnlineState()                                        {   return onlineState;         }
    public String           getProfileId()                                          { return profileId;             }
    public String           getProfileName()                                        {   return profileName;         }

    public void             setOnlineState(OnlineState onlineState)                 {   this.onlineState = onlineState;             }
    public void             setProfileId(String id)                                 {   this.profileId = id;                        }
    public void             setProfileName(String name)                             {   this.profileName = name;                    }

}
