/*
 * A post's forum section and type, of which only the type name is read.
 */
package com.my.true8.model;

/**
 * 帖子所属的版块和类型
 * */
public class Forum {

    private String topic_type_name;

    public String getTopic_type_name() {
        return topic_type_name;
    }
}
