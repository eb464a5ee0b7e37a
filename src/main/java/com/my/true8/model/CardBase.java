/*
 * One reply, either a floor or a reply inside a floor. It holds the thread tid, its own pid, the
 * content, the author's id, name, avatar and gender, the creation time, and attachment strings. It
 * is Serializable and exposes only getters.
 */
package com.my.true8.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条回复（楼层或楼中回复）
 * */
public class CardBase implements Serializable {

    private String tid;
    private String pid;
    private String content;
    private String created_userid;
    private String created_username;
    private String created_useravatar;
    private String created_usergender;
    private String created_time;
    /**
     * Starts as an empty list, so an instance without attachments returns an empty list rather
     * than null.
     */
    private ArrayList<String> attaches = new ArrayList<>();

    public String getTid() {
        return tid;
    }

    public String getPid() {
        return pid;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_userid() {
        return created_userid;
    }

    public String getCreated_username() {
        return created_username;
    }

    public String getCreated_useravatar() {
        return created_useravatar;
    }

    public String getCreated_usergender() {
        return created_usergender;
    }

    public String getCreated_time() {
        return created_time;
    }

    public ArrayList<String> getAttaches() {
        return attaches;
    }
}
