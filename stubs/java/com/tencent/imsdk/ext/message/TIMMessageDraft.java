// Stands in for the Tencent IM SDK's TIMMessageDraft: the unsent elements kept with a conversation.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMElem;

import java.util.List;

public class TIMMessageDraft {
    private final List<TIMElem> elems;

    public TIMMessageDraft(List<TIMElem> elems) {
        this.elems = elems;
    }

    public List<TIMElem> getElems() {
        return elems;
    }
}
