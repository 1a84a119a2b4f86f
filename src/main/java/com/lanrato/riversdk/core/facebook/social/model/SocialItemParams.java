package com.lanrato.riversdk.core.facebook.social.model;

/**
 * One entry of the social centre's left list: its id (also its row tag), icon and text resource
 * names, and whether it is selected or shows a red point.
 */
public class SocialItemParams {

    private final String id;
    private final String iconName;
    private final String textName;
    private boolean selected;
    private boolean showRedPoint;

    public SocialItemParams(String id, String iconDrawableName, String textStringName) {
        this.id = id;
        this.iconName = iconDrawableName;
        this.textName = textStringName;
    }

    public String getId() {
        return id;
    }

    public String getTag() {
        return id;
    }

    public String getIconName() {
        return iconName;
    }

    public String getTextName() {
        return textName;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isChecked() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    public void setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
    }
}
