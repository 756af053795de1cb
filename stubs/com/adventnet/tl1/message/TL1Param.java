// Stand-in for the TL1 API's parameter of a block: a name (null for a positional parameter) and its value.
package com.adventnet.tl1.message;

public class TL1Param {

    private String paramName;
    private String paramValue;

    public TL1Param(String paramName, String paramValue) {
        this.paramName = paramName;
        this.paramValue = paramValue;
    }

    public String getParamName() {
        return paramName;
    }

    public String getParamValueString() {
        return paramValue;
    }
}
