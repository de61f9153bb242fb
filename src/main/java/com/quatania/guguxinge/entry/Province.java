package com.quatania.guguxinge.entry;

/**
 * A province (GET /common/api/v1/provinces). A new Province has an empty name and code, which the
 * screens use for "no province chosen". Two provinces are equal when name and code are equal, so
 * a value read back from ProvinceCache equals the one that was stored; viewtype is a local row
 * type and takes no part in it.
 */
public class Province {
    /**
     * 省份名称
     */
    private String name = "";
    /**
     * 省份代码，行政区划代码前两位
     */
    private String code = "";
    /**
     * 视图类型
     */
    private int viewtype;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getViewtype() {
        return viewtype;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Province)) {
            return false;
        }
        Province other = (Province) o;
        return (name == null ? other.name == null : name.equals(other.name))
                && (code == null ? other.code == null : code.equals(other.code));
    }

    @Override
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        return 31 * result + (code == null ? 0 : code.hashCode());
    }
}
