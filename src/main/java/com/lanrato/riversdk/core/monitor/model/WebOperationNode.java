/*
 * Immutable record of one web operation, holding its type, operation, extension parameter and time
 * as strings that are set once in the constructor and read through getters and toString.
 */
package com.lanrato.riversdk.core.monitor.model;

public final class WebOperationNode {

    /**
     * 触发操作的类型
     */
    private final String type;

    /**
     * 触发的操作
     */
    private final String operation;

    /**
     * 扩展字段
     */
    private final String extentParam;

    /**
     * 操作时间
     */
    private final String operationTime;

    /**
     * All four values are stored as given, with no null or format checks.
     */
    public WebOperationNode(String type, String operation, String extentParam, String operationTime) {
        this.type = type;
        this.operation = operation;
        this.extentParam = extentParam;
        this.operationTime = operationTime;
    }

    public String getType() {
        return type;
    }

    public String getOperation() {
        return operation;
    }

    public String getExtentParam() {
        return extentParam;
    }

    public String getOperationTime() {
        return operationTime;
    }

    @Override
    public String toString() {
        return "WebOperationNode{" +
                "type='" + type + '\'' +
                ", operation='" + operation + '\'' +
                ", extentParam='" + extentParam + '\'' +
                ", oprationTime='" + operationTime + '\'' +
                '}';
    }
}
