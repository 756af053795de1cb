// Stand-in for the framework's management client: sends a request to its device and gives the answer; a Telnet request logs in and runs its commands over TelnetSession.
package com.adventnet.management.client;

import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.telnet.TelnetProperty;
import com.adventnet.telnet.TelnetSession;

public class ManagementClient {

    private static ManagementClient client;

    public static synchronized ManagementClient getInstance(String[] args) {
        if (client == null) {
            client = new ManagementClient();
        }
        return client;
    }

    /** The answer of the device, or null when it gives none. */
    public ManagementServerResultEvent syncSend(Property property) {
        if (property instanceof TelnetProperty) {
            return telnet((TelnetProperty) property);
        }
        return null;
    }

    /**
     * Logs in (login name after the login prompt, password after the password prompt) and runs the commands, each
     * answered up to its prompt of the prompt list, else up to the shell prompt; the answer is their output.
     */
    private ManagementServerResultEvent telnet(TelnetProperty property) {
        TelnetSession session = new TelnetSession();
        try {
            session.connect(property.getTargetHost(), Integer.parseInt(property.getTargetPort()));
            session.setSocketTimeout(property.getTimeout() * 1000);
            if (property.getLoginName().length() > 0) {
                session.waitfor(property.getLoginPrompt());
                session.send(property.getLoginName());
                session.waitfor(property.getPasswordPrompt());
                session.send(property.getPassword());
            }
            if (!session.waitfor(property.getShellPrompt()).endsWith(property.getShellPrompt())) {
                return null;
            }
            StringBuffer output = new StringBuffer();
            String[] commands = property.getCommandList();
            String[] prompts = property.getPromptList();
            for (int i = 0; commands != null && i < commands.length; i++) {
                String prompt = prompts != null && i < prompts.length ? prompts[i] : property.getShellPrompt();
                session.send(commands[i]);
                String answer = session.waitfor(prompt);
                if (!answer.endsWith(prompt)) {
                    return null;
                }
                output.append(answer.substring(0, answer.length() - prompt.length()));
            }
            return new ManagementServerResultEvent(output.toString());
        } catch (Exception e) {
            return null;
        } finally {
            try {
                session.disconnect();
            } catch (Exception e) {
            }
        }
    }
}
