// Stand-in for the framework's runner of Windows scripts: a command is a script of conf/application/scripts and its arguments (double quotes keep an argument with spaces together), run with cscript as "cscript <script> <host> <user> <password> <arguments>". Off Windows the cscript first on the PATH answers (the Windows host stand-in, stubs/bin).
package com.adventnet.nms.extranet.utils.server;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WindowsScriptExecuter {

    public boolean isResourceLocalHost(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Each command's output by its key; the key of a command that could not run goes to failed. */
    public Hashtable executeCommands(String host, String user, String password, Hashtable commands, Vector failed) {
        Hashtable output = new Hashtable();
        for (Enumeration e = commands.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            Vector command = new Vector();
            command.addElement("cscript");
            Matcher arg = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher((String) commands.get(key));
            for (int i = 0; arg.find(); i++) {
                String text = arg.group(1) != null ? arg.group(1) : arg.group(2);
                command.addElement(i == 0 ? "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + text : text);
                if (i == 0) {
                    command.addElement(host);
                    command.addElement(user);
                    command.addElement(password);
                }
            }
            try {
                Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
                output.put(key, new String(process.getInputStream().readAllBytes()));
                process.waitFor();
            } catch (Exception ex) {
                failed.addElement(key);
            }
        }
        return output;
    }
}
