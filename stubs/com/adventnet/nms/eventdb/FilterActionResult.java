// Stand-in for the framework's report of a filter action's last run.
package com.adventnet.nms.eventdb;

public class FilterActionResult {

    private String actionName;
    private int actionResult;
    private int errorMessage;
    private String userErrorMessage;
    private Exception exception;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public int getActionResult() {
        return actionResult;
    }

    public void setActionResult(int actionResult) {
        this.actionResult = actionResult;
    }

    public int getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(int errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getUserErrorMessage() {
        return userErrorMessage;
    }

    public void setUserErrorMessage(String userErrorMessage) {
        this.userErrorMessage = userErrorMessage;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
