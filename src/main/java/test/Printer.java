/*
 * Adds a printer's last-read agent states to the inherited device fields. These are three integer
 * status codes and the console display text, all kept as string fields. Setters store ints with
 * String.valueOf, and getters read them back through getInt.
 */
package test;

import com.adventnet.me.opmanager.topodb.OpManagerObject;

/**
 * A printer with the last states read from its agent, stored in table Printer.
 */
public class Printer extends OpManagerObject
{
    public int getDeviceStatus()
    {
        return getInt("deviceStatus");
    }

    public void setDeviceStatus(int status)
    {
        set("deviceStatus", String.valueOf(status));
    }

    public int getPrinterStatus()
    {
        return getInt("printerStatus");
    }

    public void setPrinterStatus(int status)
    {
        set("printerStatus", String.valueOf(status));
    }

    public int getPrinterDetectedErrStatus()
    {
        return getInt("printerDetectedErrStatus");
    }

    public void setPrinterDetectedErrStatus(int status)
    {
        set("printerDetectedErrStatus", String.valueOf(status));
    }

    public String getConsoleDispBufferText()
    {
        // No empty-string fallback is applied here, unlike the inherited text getters, so the raw
        // stored value comes back.
        return get("consoleDispBufferText");
    }

    public void setConsoleDispBufferText(String text)
    {
        set("consoleDispBufferText", text);
    }
}
