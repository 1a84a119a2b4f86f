/*
 * Holds everything FloatLogo needs to draw itself: drawable names for the normal, left and right
 * logo images, an optional logo image URL, and the sizes of the logo and its red point.
 * FloatLogo.FloatLogoBuilder keeps one instance of it, and each FloatLogo it builds reads these
 * values in its constructor and again whenever its state or side changes. Setters do no
 * validation, and a null name reaches ResourceUtils.getDrawableId unchanged.
 */
package com.lanrato.riversdk.core.floatview.model;

public class FloatLogoParams {
    private String logoResName;
    private String logoImgUrl;
    /**
     * FloatLogo.setState shows this drawable for STATE_ACTIVE.
     */
    private String hideLeftLogoResName;
    /**
     * FloatLogo.setState shows this drawable for STATE_ALERT.
     */
    private String hideRightLogoResName;
    /**
     * FloatLogo passes this through AppUtils.dp2px for both the width and the height of its outer
     * frame, so the logo is always square.
     */
    private int logoParams = 50;
    private String redPointPicResName;
    /**
     * Width and height of the red point image, converted the same way.
     */
    private int redPointParams = 7;
    /**
     * FloatLogo uses this for the top margin and for the margin on the side that faces inward.
     */
    private int redPointMargin = 5;

    public String getLogoResName() {
        return logoResName;
    }

    public void setLogoResName(String logoResName) {
        this.logoResName = logoResName;
    }

    public int getLogoParams() {
        return logoParams;
    }

    public void setLogoParams(int logoParams) {
        this.logoParams = logoParams;
    }

    public String getRedPointPicResName() {
        return redPointPicResName;
    }

    public void setRedPointPicResName(String redPointPicResName) {
        this.redPointPicResName = redPointPicResName;
    }

    public int getRedPointParams() {
        return redPointParams;
    }

    public void setRedPointParams(int redPointParams) {
        this.redPointParams = redPointParams;
    }

    public int getRedPointMargin() {
        return redPointMargin;
    }

    public void setRedPointMargin(int redPointMargin) {
        this.redPointMargin = redPointMargin;
    }

    public String getHideLeftLogoResName() {
        return hideLeftLogoResName;
    }

    public void setHideLeftLogoResName(String hideLeftLogoResName) {
        this.hideLeftLogoResName = hideLeftLogoResName;
    }

    public String getHideRightLogoResName() {
        return hideRightLogoResName;
    }

    public void setHideRightLogoResName(String hideRightLogoResName) {
        this.hideRightLogoResName = hideRightLogoResName;
    }

    public String getLogoImgUrl() {
        return logoImgUrl;
    }

    public void setLogoImgUrl(String logoImgUrl) {
        this.logoImgUrl = logoImgUrl;
    }

    @Override
    public String toString() {
        // Prints every field, with nulls shown as the text null; it is meant for logs.
        return "FloatLogoParams{" +
                "logoResName='" + logoResName + '\'' +
                ", logoImgUrl='" + logoImgUrl + '\'' +
                ", hideLeftLogoResName='" + hideLeftLogoResName + '\'' +
                ", hideRightLogoResName='" + hideRightLogoResName + '\'' +
                ", logoParams=" + logoParams +
                ", redPointPicResName='" + redPointPicResName + '\'' +
                ", redPointParams=" + redPointParams +
                ", redPointMargin=" + redPointMargin +
                '}';
    }
}
