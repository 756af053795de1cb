// Stand-in for the framework's command filter action: runs the configured command line, its $tokens filled from the item, and goes on with the item.
package com.adventnet.nms.eventdb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;

import com.adventnet.nms.alertdb.Alert;

public class FilterCommand extends FilterAction {

    String command = "";

    public Alert runAction(Alert alert) {
        run(parseStr(command, alert));
        return alert;
    }

    public Event runAction(Event event) {
        run(parseStr(command, event, true));
        return event;
    }

    private void run(String line) {
        try {
            Process p = Runtime.getRuntime().exec(line);
            p.getOutputStream().close();
            p.waitFor();
            result = p.exitValue() == 0 ? SUCCESS : FAILURE;
        } catch (Exception e) {
            result = FAILURE;
            exp = e;
        }
    }

    public Properties getProperties() {
        Properties props = new Properties();
        props.put("name", name);
        props.put("command", command);
        return props;
    }

    public void setProperties(Properties props) {
        name = props.getProperty("name", name);
        command = props.getProperty("command", command);
    }

    public byte[] encodeObj() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            DataOutputStream d = new DataOutputStream(b);
            d.writeUTF(name);
            d.writeUTF(command);
            d.close();
        } catch (IOException e) {
            return null;
        }
        return b.toByteArray();
    }

    public void decodeObj(byte[] data) throws IOException {
        DataInputStream r = new DataInputStream(new ByteArrayInputStream(data));
        name = r.readUTF();
        command = r.readUTF();
    }
}
