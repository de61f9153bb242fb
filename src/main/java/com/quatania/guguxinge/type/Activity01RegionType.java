package com.quatania.guguxinge.type;

/**
 * Region codes of the Activity01 map. Each code has its own marker, 00 to 06 in this order; the
 * code is what the region list and the organizer query carry.
 */
public enum Activity01RegionType {
    //0.东北/1.华北/2.华中/3.华东/4.华南/5.西北/6.西南
    DongBei("东北", 0),
    HuaBei("华北", 1),
    HuaZhong("华中", 2),
    HuaDong("华东", 3),
    HuaNan("华南", 4),
    XiBei("西北", 5),
    XiNan("西南", 6);

    private String name;
    private int value;

    private Activity01RegionType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public static String getName(int value) {
        for (Activity01RegionType t : Activity01RegionType.values()) {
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
