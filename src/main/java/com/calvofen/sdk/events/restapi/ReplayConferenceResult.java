/*
 * Plain REST reply holding a conference ID and alias, an owner token, and new and protected flags.
 */
package com.calvofen.sdk.events.restapi;

import com.calvofen.sdk.utils.FromRestAPI;
import com.calvofen.sdk.utils.InternalEvent;

@FromRestAPI
@InternalEvent
public class ReplayConferenceResult {
    public boolean isNew;
    public boolean isProtected;
    public String ownerToken;
    public String conferenceId;
    public String conferenceAlias;
}
