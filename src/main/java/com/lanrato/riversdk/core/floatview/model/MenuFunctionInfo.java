/*
 * Serializable record for one menu entry inside FunctionInfo.function_lists. Its fields are stored
 * as raw strings, including ones whose names suggest flags, times or limits. Nothing here converts
 * or validates them, so any numeric or boolean meaning is decided by the code that reads them.
 * FUNCTION_LANG_NAME is the only field that is not a string: it is a string-to-string map kept by
 * reference. Each getter returns exactly what its setter stored, and null is returned for any
 * field that was never set.
 */
package com.lanrato.riversdk.core.floatview.model;

import java.io.Serializable;
import java.util.Map;

public class MenuFunctionInfo implements Serializable {
    /**
     * Identifier fields are kept as strings, so comparing them needs equals rather than numeric
     * comparison.
     */
    private String ID;
    private String ACTIVITY_ID;
    private String GAME_ID;
    private String FUNCTION_CONFIG_ID;
    private String FUNCTION_TYPE;
    private String FUNCTION_NAME;
    private String FORWARD_LINK;
    /**
     * Separate state strings are kept for each platform, and this class never interprets either of
     * them.
     */
    private String IOS_STATE;
    private String ANDROID_STATE;
    private String FUNCTION_ICON;
    private String FUNCTION_OPEN;
    /**
     * Stored as text, so a numeric comparison needs parsing first, and that fails on null or
     * non-numeric values.
     */
    private String ROLE_LEVEL_LIMIT;
    /**
     * These red point fields are also plain strings, and no relation between them is enforced
     * here.
     */
    private String SHOW_RED_POINT;
    private String SHOW_RED_TIME;
    private String HAS_RED_POINT;
    /**
     * Map of strings; it is null until set, and there is no fallback to FUNCTION_NAME.
     */
    private Map<String, String> FUNCTION_LANG_NAME;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getACTIVITY_ID() {
        return ACTIVITY_ID;
    }

    /**
     * The parameter name differs from the field's, so the assignment reaches the field without
     * needing this.
     */
    public void setACTIVITY_ID(String aCTIVITY_ID) {
        ACTIVITY_ID = aCTIVITY_ID;
    }

    public String getGAME_ID() {
        return GAME_ID;
    }

    public void setGAME_ID(String GAME_ID) {
        this.GAME_ID = GAME_ID;
    }

    public String getFUNCTION_CONFIG_ID() {
        return FUNCTION_CONFIG_ID;
    }

    public void setFUNCTION_CONFIG_ID(String FUNCTION_CONFIG_ID) {
        this.FUNCTION_CONFIG_ID = FUNCTION_CONFIG_ID;
    }

    public String getFUNCTION_TYPE() {
        return FUNCTION_TYPE;
    }

    public void setFUNCTION_TYPE(String FUNCTION_TYPE) {
        this.FUNCTION_TYPE = FUNCTION_TYPE;
    }

    public String getFUNCTION_NAME() {
        return FUNCTION_NAME;
    }

    public void setFUNCTION_NAME(String FUNCTION_NAME) {
        this.FUNCTION_NAME = FUNCTION_NAME;
    }

    public String getFORWARD_LINK() {
        return FORWARD_LINK;
    }

    public void setFORWARD_LINK(String FORWARD_LINK) {
        this.FORWARD_LINK = FORWARD_LINK;
    }

    public String getIOS_STATE() {
        return IOS_STATE;
    }

    public void setIOS_STATE(String IOS_STATE) {
        this.IOS_STATE = IOS_STATE;
    }

    public String getANDROID_STATE() {
        return ANDROID_STATE;
    }

    public void setANDROID_STATE(String ANDROID_STATE) {
        this.ANDROID_STATE = ANDROID_STATE;
    }

    public String getFUNCTION_ICON() {
        return FUNCTION_ICON;
    }

    public void setFUNCTION_ICON(String FUNCTION_ICON) {
        this.FUNCTION_ICON = FUNCTION_ICON;
    }

    public String getFUNCTION_OPEN() {
        return FUNCTION_OPEN;
    }

    public void setFUNCTION_OPEN(String FUNCTION_OPEN) {
        this.FUNCTION_OPEN = FUNCTION_OPEN;
    }

    public String getROLE_LEVEL_LIMIT() {
        return ROLE_LEVEL_LIMIT;
    }

    public void setROLE_LEVEL_LIMIT(String ROLE_LEVEL_LIMIT) {
        this.ROLE_LEVEL_LIMIT = ROLE_LEVEL_LIMIT;
    }

    public String getSHOW_RED_POINT() {
        return SHOW_RED_POINT;
    }

    public void setSHOW_RED_POINT(String SHOW_RED_POINT) {
        this.SHOW_RED_POINT = SHOW_RED_POINT;
    }

    public String getSHOW_RED_TIME() {
        return SHOW_RED_TIME;
    }

    public void setSHOW_RED_TIME(String SHOW_RED_TIME) {
        this.SHOW_RED_TIME = SHOW_RED_TIME;
    }

    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }

    public void setHAS_RED_POINT(String HAS_RED_POINT) {
        this.HAS_RED_POINT = HAS_RED_POINT;
    }

    /**
     * Returns the stored map itself, so edits through it change this entry.
     */
    public Map<String, String> getFUNCTION_LANG_NAME() {
        return FUNCTION_LANG_NAME;
    }

    public void setFUNCTION_LANG_NAME(Map<String, String> FUNCTION_LANG_NAME) {
        this.FUNCTION_LANG_NAME = FUNCTION_LANG_NAME;
    }

    @Override
    public String toString() {
        // Prints every field, and the map is printed through its own toString.
        return "MenuFunctionInfo{" +
                "ID='" + ID + '\'' +
                ", ACTIVITY_ID='" + ACTIVITY_ID + '\'' +
                ", GAME_ID='" + GAME_ID + '\'' +
                ", FUNCTION_CONFIG_ID='" + FUNCTION_CONFIG_ID + '\'' +
                ", FUNCTION_TYPE='" + FUNCTION_TYPE + '\'' +
                ", FUNCTION_NAME='" + FUNCTION_NAME + '\'' +
                ", FORWARD_LINK='" + FORWARD_LINK + '\'' +
                ", IOS_STATE='" + IOS_STATE + '\'' +
                ", ANDROID_STATE='" + ANDROID_STATE + '\'' +
                ", FUNCTION_ICON='" + FUNCTION_ICON + '\'' +
                ", FUNCTION_OPEN='" + FUNCTION_OPEN + '\'' +
                ", ROLE_LEVEL_LIMIT='" + ROLE_LEVEL_LIMIT + '\'' +
                ", SHOW_RED_POINT='" + SHOW_RED_POINT + '\'' +
                ", SHOW_RED_TIME='" + SHOW_RED_TIME + '\'' +
                ", HAS_RED_POINT='" + HAS_RED_POINT + '\'' +
                ", FUNCTION_LANG_NAME=" + FUNCTION_LANG_NAME +
                '}';
    }
}
