package com.quatania.guguxinge.type;

/**
 * States of a moments topic, the status of WeiboTopic.
 */
public enum WeiboTopicStatusType {
    //0.未开始/1.进行中/2.已结束
    notstart("未开始", 0),
    ongoing("进行中", 1),
    finished("已结束", 2);

    private String name;
    private int value;

    private WeiboTopicStatusType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
