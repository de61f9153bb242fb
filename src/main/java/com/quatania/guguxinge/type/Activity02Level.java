package com.quatania.guguxinge.type;

/**
 * Levels of the Activity02 event. The codes run parallel to Activity02Status (First with
 * SignUping, Third with Published, Fourth with Handed), which Activity02Activity.onRestart relies
 * on.
 */
public enum Activity02Level {
    //0.第一级/1.第二级/2.第三级/3.第四级
    First("第一级", 0),
    Second("第二级", 1),
    Third("第三级", 2),
    Fourth("第四级", 3);

    private String name;
    private int value;

    private Activity02Level(String name, int value) {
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
