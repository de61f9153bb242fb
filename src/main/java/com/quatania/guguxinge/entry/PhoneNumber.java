package com.quatania.guguxinge.entry;

/**
 * One of the user's entry phone numbers. name is a local label and viewtype a local row type (1 is
 * the header row).
 */
public class PhoneNumber {
    /**
     * 手机号ID
     */
    private int id;
    /**
     * 手机号
     */
    private String phonenumber;
    /**
     * 显示名称
     */
    private String name;
    /**
     * 视图类型
     */
    private int viewtype;

    public int getId() {
        return id;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getViewtype() {
        return viewtype;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }
}
