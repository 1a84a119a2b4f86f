/*
 * Plain mutable holder for one friend entry. SocialPresenter fills token, name and picture from
 * invitable-friend bundles, or fbId, name and picture from friend bundles. toString prints every
 * field.
 */
package com.lanrato.riversdk.core.facebook.social.model;

public class Friend {
    public static final int STATE_RECEIVABLE = 1;

    public static final int STATE_RECEIVABLE_SENDABLE = 2;

    public static final int STATE_SENDABLE = 3;

    public static final int STATE_INVALID = 4;

    /**
     * Set only on the invitable-friends path. Entries built by getFriends keep it null, and fbId
     * stays null on the other path.
     */
    private String token;
    private String name;
    private String picture;//头像地址
    private String fbId;
    /**
     * Neither SocialPresenter path sets this, so it stays 0, which matches none of the STATE_
     * constants 1 to 4 until setState is called.
     */
    private int state;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "Friend{" +
                "token='" + token + '\'' +
                ", name='" + name + '\'' +
                ", picture='" + picture + '\'' +
                ", fbId='" + fbId + '\'' +
                ", state=" + state +
                '}';
    }
}
