/*
 * Holds the review config that GameReviewManager parses with Gson from the stored JSON: the
 * triggering event and its threshold, links, the complaint tags, and the nested ShowInfoBean with
 * dialog texts. Under Gson's default naming, each JSON key must match a field name exactly.
 */
package com.lanrato.riversdk.core.review;

import java.util.List;

public class ReviewContent {

    private String eventName;
    private String eventNameCN;
    /**
     * Kept as a string; isNeedShow parses it and the reported value as ints and shows when the
     * reported value is at least this one, or on a name match alone when this is empty.
     */
    private String eventValue;
    private String goodUrl;
    private String badType;
    private String badUrl;
    //可选标签
    private List<String> badWord;
    /**
     * When this is null, checkShowReviewDialog opens no dialog even if the event matches.
     */
    private ShowInfoBean showInfo;



    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventNameCN() {
        return eventNameCN;
    }

    public void setEventNameCN(String eventNameCN) {
        this.eventNameCN = eventNameCN;
    }

    public String getGoodUrl() {
        return goodUrl;
    }

    public void setGoodUrl(String goodUrl) {
        this.goodUrl = goodUrl;
    }

    public String getBadType() {
        return badType;
    }

    public void setBadType(String badType) {
        this.badType = badType;
    }

    public String getBadUrl() {
        return badUrl;
    }

    public void setBadUrl(String badUrl) {
        this.badUrl = badUrl;
    }

    public ShowInfoBean getShowInfo() {
        return showInfo;
    }

    public void setShowInfo(ShowInfoBean showInfo) {
        this.showInfo = showInfo;
    }

    public List<String> getBadWord() {
        return badWord;
    }

    public void setBadWord(List<String> badWord) {
        this.badWord = badWord;
    }

    /**
     * Texts for the dialogs; GameComplainDialog reads input_suggest, smbmit, suggest_grow, not_yet
     * and thanks.
     */
    public static class ShowInfoBean {
        private String how_to_evaluate;
        private String encourage;
        private String need_bad;
        private String suggest_grow;
        private String input_suggest;
        /**
         * Under default Gson naming the JSON key read is smbmit, the field name, although the
         * accessors are getSubmit and setSubmit.
         */
        private String smbmit;
        private String thanks;
        private String not_yet;

        public String getHow_to_evaluate() {
            return how_to_evaluate;
        }

        public void setHow_to_evaluate(String how_to_evaluate) {
            this.how_to_evaluate = how_to_evaluate;
        }

        public String getEncourage() {
            return encourage;
        }

        public void setEncourage(String encourage) {
            this.encourage = encourage;
        }

        public String getNeed_bad() {
            return need_bad;
        }

        public void setNeed_bad(String need_bad) {
            this.need_bad = need_bad;
        }

        public String getSuggest_grow() {
            return suggest_grow;
        }

        public void setSuggest_grow(String suggest_grow) {
            this.suggest_grow = suggest_grow;
        }

        public String getInput_suggest() {
            return input_suggest;
        }

        public void setInput_suggest(String input_suggest) {
            this.input_suggest = input_suggest;
        }

        public String getSubmit() {
            return smbmit;
        }

        public void setSubmit(String smbmit) {
            this.smbmit = smbmit;
        }

        public String getThanks() {
            return thanks;
        }

        public void setThanks(String thanks) {
            this.thanks = thanks;
        }

        public String getNot_yet() {
            return not_yet;
        }

        public void setNot_yet(String not_yet) {
            this.not_yet = not_yet;
        }
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }
}
