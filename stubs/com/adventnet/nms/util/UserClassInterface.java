// Stand-in for the framework's interface of user classes run from the client.
package com.adventnet.nms.util;

public interface UserClassInterface {

    String getResultString(String[] args);
}
