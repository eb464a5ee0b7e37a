/*
 * Wraps an IM message whose first element is a custom element holding UTF-8 JSON. Parsing reads
 * type by enum name and data as an optional string. Building does the reverse and wraps one new
 * element in a new TIMMessage. Only GAMEINFO messages give a non-empty summary.
 */
package com.my.true8.model.im;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 自定义消息: a type and a data string, carried in a custom element as {"type": ..., "data": ...}. Anything
 * that does not read back as such is INVALID.
 */
public class CustomMessage extends Message {

    public enum Type {
        TYPING,
        INVALID,
        GAMEINFO,
    }

    private Type type;
    private String data;

    public CustomMessage(TIMMessage message) {
        this.message = message;
        try {
            // Any failure falls back to INVALID: a first element that is not a custom element, bad
            // JSON, a missing type, or an unknown name. {"type":"CHAT"} gives INVALID because
            // valueOf throws, and data then stays null.
            JSONObject json = new JSONObject(new String(((TIMCustomElem) message.getElement(0)).getData(), StandardCharsets.UTF_8));
            type = Type.valueOf(json.getString("type"));
            // Putting a null data leaves the key out, and the null fallback here turns that
            // absence back into null, so a null data survives the round trip.
            data = json.optString("data", null);
        } catch (JSONException | IllegalArgumentException | ClassCastException e) {
            type = Type.INVALID;
        }
    }

    public CustomMessage(Type type) {
        this(type, null);
    }

    public CustomMessage(Type type, String data) {
        this.type = type;
        this.data = data;
        JSONObject json = new JSONObject();
        try {
            json.put("type", type.name());
            json.put("data", data);
        } catch (JSONException e) {
            // put with a string name and string value is not expected to fail, so any
            // JSONException is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(json.toString().getBytes(StandardCharsets.UTF_8));
        message = new TIMMessage();
        message.addElement(elem);
    }

    public Type getType() {
        return type;
    }

    /** A game message's summary is its data (the GameInfo JSON); other types have none. */
    @Override
    public String getSummary() {
        return type == Type.GAMEINFO ? data : "";
    }
}
