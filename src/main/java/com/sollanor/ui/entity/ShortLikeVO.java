/*
 * A minimal like record with a long like id, a long user id and a login name, each stored and
 * returned unchanged by its getter and setter. The longs read 0 and the name reads null until set.
 */
package com.sollanor.ui.entity;

public class ShortLikeVO {

    private long likedID;
    private long likedUserID;
    private String likedLoginName;
    public long getLikedID() {
        return likedID;
    }
    public void setLikedID(long likedID) {
        this.likedID = likedID;
    }
    public long getLikedUserID() {
        return likedUserID;
    }
    public void setLikedUserID(long likedUserID) {
        this.likedUserID = likedUserID;
    }
    public String getLikedLoginName() {
        return likedLoginName;
    }
    public void setLikedLoginName(String likedLoginName) {
        this.likedLoginName = likedLoginName;
    }
}
