/*
 * Groups provinces under a region code and name for the loft filter; the province list starts
 * empty, never null.
 */
package com.quatania.guguxinge.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of provinces in the loft filter.
 */
public class Region {
    /**
     * 地区代码
     */
    private String code;
    /**
     * 地区名称
     */
    private String name;
    /**
     * 省份
     */
    private List<Province> provinces = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the field's own list, so changes made through it alter this region's provinces
     * directly.
     */
    public List<Province> getProvinces() {
        return provinces;
    }
}
