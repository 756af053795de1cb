// Stand-in for the management client's request descriptor base: the protocol type, timeout (seconds) and retries of a request, with the settings a subclass's copy hands on.
package com.adventnet.management;

import java.io.Serializable;

public abstract class Property implements Serializable {

    private String propertyType;
    private int timeout = 5;
    private int retries;
    private int pollInterval;
    private String[] writeTypes;
    private String[] writeValues;
    private int operationType;
    private int resultType;
    private String methodName;
    private int methodResultParameterIndex;
    private String[] methodParameterClassNames;
    private Object[] methodParameterValues;

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getRetries() {
        return retries;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setWriteTypes(String[] writeTypes) {
        this.writeTypes = writeTypes;
    }

    public String[] getWriteTypes() {
        return writeTypes;
    }

    public void setWriteValues(String[] writeValues) {
        this.writeValues = writeValues;
    }

    public String[] getWriteValues() {
        return writeValues;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public int getResultType() {
        return resultType;
    }

    public void setMethodDetail(String name, int resultParameterIndex, String[] parameterClassNames, Object[] parameterValues) {
        methodName = name;
        methodResultParameterIndex = resultParameterIndex;
        methodParameterClassNames = parameterClassNames;
        methodParameterValues = parameterValues;
    }

    public String getMethodName() {
        return methodName;
    }

    public int getMethodResultParameterIndex() {
        return methodResultParameterIndex;
    }

    public String[] getMethodParameterClassNames() {
        return methodParameterClassNames;
    }

    public Object[] getMethodParameterValues() {
        return methodParameterValues;
    }
}
