/*
 * Summary of one forum post as a list item, passed between Android components as a Parcelable.
 * Post and author fields are plain strings, the abstract text lives in content, and attaches holds
 * a list of strings. writeToParcel and the Parcel constructor must keep the same field order,
 * thirteen strings followed by the attaches list. The isHeader and isAd flags are not written, so
 * an instance rebuilt from a Parcel has both false. A copy constructor and an ad-only constructor
 * let list code build duplicate or placeholder items.
 */
package com.my.true8.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CardBrief implements Parcelable {
    private String tid;
    private String pid;
    private String subject;
    /**
     * The JSON key is abstract, a Java keyword, so Gson maps it onto this field through the
     * annotation.
     */
    @SerializedName("abstract")
    private String content;
    /**
     * Starts empty rather than null, but setAttaches and the copy constructor can replace it, even
     * with null.
     */
    private ArrayList<String> attaches = new ArrayList<>();
    private String created_userid;
    private String created_username;
    private String created_useravatar;
    private String created_usergender;
    private String digest;
    private String replies;
    private String created_time;
    private String lastpost_time;
    private String topped;
    private boolean isHeader = false; // 是否是列表头
    private boolean isAd = false; // 是否为广告

    public CardBrief() {

    }

    /**
     * Copies the post fields; created_usergender, isHeader and isAd are not copied and keep null,
     * false and false.
     */
    public CardBrief(CardBrief data) {
        tid = data.tid;
        pid = data.pid;
        subject = data.subject;
        content = data.content;
        created_time = data.created_time;
        created_useravatar = data.created_useravatar;
        created_userid = data.created_userid;
        created_username = data.created_username;
        digest = data.digest;
        replies = data.replies;
        lastpost_time = data.lastpost_time;
        topped = data.topped;
        // The list reference is shared, so adding to one object's attaches also changes the
        // other's.
        attaches = data.attaches;
    }

    /**
     * Builds an item with only the ad flag set; every other field is null except attaches, which
     * is the empty list.
     */
    public CardBrief(boolean isAd) {
        this.isAd = isAd;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getAttaches() {
        return attaches;
    }

    public void setAttaches(ArrayList<String> attaches) {
        this.attaches = attaches;
    }

    public String getCreated_userid() {
        return created_userid;
    }

    public void setCreated_userid(String created_userid) {
        this.created_userid = created_userid;
    }

    public String getCreated_username() {
        return created_username;
    }

    public void setCreated_username(String created_username) {
        this.created_username = created_username;
    }

    public String getCreated_useravatar() {
        return created_useravatar;
    }

    public void setCreated_useravatar(String created_useravatar) {
        this.created_useravatar = created_useravatar;
    }

    public String getReplies() {
        return replies;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getLastpost_time() {
        return lastpost_time;
    }

    public void setLastpost_time(String lastpost_time) {
        this.lastpost_time = lastpost_time;
    }

    public String getTopped() {
        return topped;
    }

    public void setTopped(String topped) {
        this.topped = topped;
    }


    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getCreated_usergender() {
        return created_usergender;
    }

    public void setCreated_usergender(String created_usergender) {
        this.created_usergender = created_usergender;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding a field in one place but not the
     * other shifts every later value.
     */
    public CardBrief(Parcel in) {
        tid = in.readString();
        pid = in.readString();
        subject = in.readString();
        content = in.readString();
        created_time = in.readString();
        created_useravatar = in.readString();
        created_userid = in.readString();
        created_username = in.readString();
        created_usergender = in.readString();
        digest = in.readString();
        replies = in.readString();
        lastpost_time = in.readString();
        topped = in.readString();
        // List elements are read with the String class loader, matching the writeList call at the
        // end of writeToParcel.
        attaches = in.readArrayList(String.class.getClassLoader());


    }

    /**
     * Used by the framework to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<CardBrief> CREATOR = new Creator<CardBrief>() {
        @Override
        public CardBrief createFromParcel(Parcel in) {
            return new CardBrief(in);
        }

        @Override
        public CardBrief[] newArray(int size) {
            return new CardBrief[size];
        }
    };

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(tid);
        out.writeString(pid);
        out.writeString(subject);
        out.writeString(content);
        out.writeString(created_time);
        out.writeString(created_useravatar);
        out.writeString(created_userid);
        out.writeString(created_username);
        out.writeString(created_usergender);
        out.writeString(digest);
        out.writeString(replies);
        out.writeString(lastpost_time);
        out.writeString(topped);
        // Written last, after all thirteen strings, so that subclasses can append their own values
        // after it.
        out.writeList(attaches);
    }
}
