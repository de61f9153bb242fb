package com.quatania.guguxinge.type;

/**
 * News tabs; the value is the type parameter of the news queries.
 */
public enum NewsType {
    //1.新闻/2.欧洲/3.百科
    News("新闻", 1),
    Europe("欧洲", 2),
    Wiki("百科", 3);

    private String name;
    private int value;

    private NewsType(String name, int value) {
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
