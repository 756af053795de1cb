// Stand-in for the framework's texts of the client's status line while a command runs.
package com.adventnet.nms.common;

public interface ActionStatusConstants {

    String EXECUTE_CMD = "Executing the command ...";
    String DATA_RECEIVED = "Data received";
    String DATA_FROM_SERVER = "Getting data from the server ...";
}
