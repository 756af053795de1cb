// Stand-in for the framework's utilities shared by client and server: the date format of the client (DATE_FORMAT replaces it).
package com.adventnet.nms.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CommonUtil {

    public static DateFormat NmsFormatter = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");

    public static Object deSerializeObject(byte[] data) throws Exception {
        return new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(data)).readObject();
    }
}
