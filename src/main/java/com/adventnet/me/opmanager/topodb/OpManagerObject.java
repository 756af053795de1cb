package com.adventnet.me.opmanager.topodb;

import com.adventnet.nms.topodb.Node;

/**
 * A monitored device. Its own fields are stored in table OpManagerObject; text fields that
 * were never set read as "".
 */
public class OpManagerObject extends Node
{
    public String getCategory()
    {
        return text("category");
    }

    public void setCategory(String category)
    {
        set("category", category);
    }

    public String getOS()
    {
        return text("OS");
    }

    public void setOS(String os)
    {
        set("OS", os);
    }

    /** Comma-separated names of the notification profiles of the device. */
    public String getProfile()
    {
        return text("profile");
    }

    public void setProfile(String profile)
    {
        set("profile", profile);
    }

    /** Name of the device this one depends on. */
    public String getDependent()
    {
        return text("dependent");
    }

    /** true when the dependency counts while the depended device is up, false while it is down. */
    public boolean getUpDependency()
    {
        return getBoolean("upDependency");
    }

    public int getDebounceCount()
    {
        return Math.max(0, getInt("debounceCount"));
    }

    public void setDebounceCount(int count)
    {
        set("debounceCount", String.valueOf(count));
    }

    public String getEncoding()
    {
        return text("encoding");
    }

    public void setEncoding(String encoding)
    {
        set("encoding", encoding);
    }

    private String text(String key)
    {
        return get(key) == null ? "" : get(key);
    }
}
