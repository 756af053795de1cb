// Stand-in for the framework's utilities shared by client and server: the date format of the client (DATE_FORMAT replaces it); Java serialization of the objects they send each other.
package com.adventnet.nms.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CommonUtil {

    public static DateFormat NmsFormatter = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");

    public static byte[] serializeObject(Object object) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return bytes.toByteArray();
    }

    public static Object deSerializeObject(byte[] data) throws Exception {
        return new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(data)).readObject();
    }
}
