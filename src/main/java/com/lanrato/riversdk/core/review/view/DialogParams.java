/*
 * Immutable bundle handed to the review dialogs: the review config, its chosen show info and the
 * name and value of the event that opened them. All four are set once in the constructor and are
 * not checked for null.
 */
package com.lanrato.riversdk.core.review.view;

import com.lanrato.riversdk.core.review.ReviewContent;

/**
 * What the review dialogs show and report: the config, its texts and the event that opened them.
 */
public class DialogParams {

    private final ReviewContent content;
    private final ReviewContent.ShowInfoBean showInfo;
    private final String eventName;
    private final String eventValue;

    public DialogParams(ReviewContent content, ReviewContent.ShowInfoBean showInfo, String eventName, String eventValue) {
        this.content = content;
        this.showInfo = showInfo;
        this.eventName = eventName;
        this.eventValue = eventValue;
    }

    public ReviewContent getContent() {
        return content;
    }

    public ReviewContent.ShowInfoBean getShowInfo() {
        return showInfo;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }
}
