/*
 * One question with id, content and type. Unlike most models here, every field has a setter, so a
 * question can also be built and filled locally.
 */
package com.my.true8.model;

/**
 * 一道题：type 为 "0" 真心话，"1" 大冒险
 * */
public class QuestionData {

    private String id;
    private String content;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
