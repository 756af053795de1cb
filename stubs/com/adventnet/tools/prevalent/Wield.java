// Stand-in for the licence library: there is no licence here, so it always reports an evaluation whose period is over, and no licensed add-on module.
package com.adventnet.tools.prevalent;

import java.util.Calendar;
import java.util.Properties;

public class Wield {

    private static final Wield INSTANCE = new Wield();
    private Calendar checked = Calendar.getInstance();

    public static Wield getInstance() {
        return INSTANCE;
    }

    /** Looks for the product's licence; none is found. */
    public void validateInvoke(String product, String rootDir, boolean check, String classesDir, boolean gui) {
        checked = Calendar.getInstance();
    }

    public String getUserName() {
        return "Evaluation User";
    }

    /** "T": an evaluation. */
    public String getUserType() {
        return "T";
    }

    /** The day the evaluation ended, the day the licence was looked for: "year month day", the month from 0. */
    public String getEvaluationExpiryDate() {
        return checked.get(Calendar.YEAR) + " " + checked.get(Calendar.MONTH) + " " + checked.get(Calendar.DAY_OF_MONTH);
    }

    public long getEvaluationDays() {
        return 0;
    }

    /** The licence of an add-on module; none is licensed. */
    public Properties getModuleProperties(String module) {
        return null;
    }
}
