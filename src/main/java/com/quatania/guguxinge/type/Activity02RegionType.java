package com.quatania.guguxinge.type;

/**
 * Region ids of the Activity02 map, one marker each, 00 to 06 in this order. Unlike Activity01
 * these are record ids, so they start at 1.
 */
public enum Activity02RegionType {
    //1.东北/2.华北/3.华中/4.华东/5.华南/6.西北/7.西南
    DongBei("东北", 1),
    HuaBei("华北", 2),
    HuaZhong("华中", 3),
    HuaDong("华东", 4),
    HuaNan("华南", 5),
    XiBei("西北", 6),
    XiNan("西南", 7);

    private String name;
    private int value;

    private Activity02RegionType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public static String getName(int value) {
        for (Activity02RegionType t : Activity02RegionType.values()) {
            if (t.getValue() == value) {
                return t.name;
            }
        }
        return "其他";
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
