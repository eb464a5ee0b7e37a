/*
 * Extends the post summary with its own full text and a list of CardBase replies, and can be
 * created from a summary or rebuilt from a Parcel.
 */
package com.my.true8.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Full post with its replies. It parcels as CardBrief's fields, its own content, then the reply list.
 */
public class CardDetail extends CardBrief {
    /**
     * Shadows CardBrief's private content; the overridden getter and setter touch only this field,
     * while the summary's abstract stays in the parent field.
     */
    private String content;
    private List<CardBase> replylist = new ArrayList<>();


    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    public List<CardBase> getReplylist() {
        return replylist;
    }

    public void setReplylist(List<CardBase> replylist) {
        this.replylist = replylist;
    }

    /**
     * super(in) must run first because the parent's thirteen strings and attaches list come before
     * this content and the reply list.
     */
    private CardDetail(Parcel in) {
        super(in);
        content = in.readString();
        replylist = in.readArrayList(CardBase.class.getClassLoader());
    }

    public static final Creator<CardDetail> CREATOR = new Creator<CardDetail>() {
        @Override
        public CardDetail createFromParcel(Parcel in) {
            return new CardDetail(in);
        }

        @Override
        public CardDetail[] newArray(int size) {
            return new CardDetail[size];
        }
    };

    public CardDetail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public CardDetail(CardBrief data) {
        super(data);
        // getContent is virtual, so a CardDetail source gives its full text and a plain CardBrief
        // gives its abstract; the reply list starts empty.
        content = data.getContent();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(content);
        out.writeList(replylist);
    }
}
