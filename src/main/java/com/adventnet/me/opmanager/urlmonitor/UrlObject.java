package com.adventnet.me.opmanager.urlmonitor;

import com.adventnet.nms.topodb.ManagedObject;

/**
 * A monitored URL. Its own fields are stored in table UrlObject.
 */
public class UrlObject extends ManagedObject
{
    public UrlObject()
    {
        setType("URL");
    }

    /** Comma-separated names of the notification profiles of the URL. */
    public String getProfile()
    {
        return get("profile");
    }

    public void setProfile(String profile)
    {
        set("profile", profile);
    }
}
