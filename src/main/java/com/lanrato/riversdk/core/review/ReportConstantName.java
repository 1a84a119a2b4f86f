/*
 * String values the review dialogs send under the "button" key of tracking events, naming the
 * action taken, such as display, close or submit.
 */
package com.lanrato.riversdk.core.review;

/**
 * 用于定义review打点中的常量名
 */
public class ReportConstantName {
    public static final String DISPLAY = "display";
    public static final String GO_TO_STORE = "store";
    public static final String GO_TO_COMPLAIN = "complain";
    public static final String CLOSE = "close";

    public static final String TEXT_EMPTY = "text_empty";
    public static final String SUBMIT = "submit";

}
