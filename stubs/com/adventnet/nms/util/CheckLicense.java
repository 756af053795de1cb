// Stand-in for the framework's licence check: it finds no valid licence, says so and stops the program.
package com.adventnet.nms.util;

public class CheckLicense {

    private CheckLicense() {
    }

    public static CheckLicense getInstance() {
        System.err.println("No valid licence was found. The server cannot be started.");
        System.exit(1);
        return null;
    }
}
