// Stand-in for the licence library's registration of add-on licence files: it refuses them.
package com.adventnet.tools.prevalent;

public class Validation {

    private static final Validation INSTANCE = new Validation();

    public static Validation getInstance() {
        return INSTANCE;
    }

    public boolean doValidation(String dir, String userType, String file, boolean gui) {
        return false;
    }
}
