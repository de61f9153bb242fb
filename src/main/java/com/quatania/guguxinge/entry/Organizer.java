package com.quatania.guguxinge.entry;

/**
 * An organizer (loft, club or association). The user part (id, nickname, avatar, home image,
 * membership, follow lists) comes from WeiboUser; viewType is a local row type (-1 marks the empty
 * placeholder row).
 */
public class Organizer extends WeiboUser {
    /**
     * 主办方类型，见 OrganizerType
     */
    private int organizertype;
    /**
     * 主办方子类型，见 OrganizerSubType
     */
    private int organizersubtype;
    /**
     * 是否优质主办方，见 OrganizerSuperiorType
     */
    private int issuperior;
    /**
     * 省份
     */
    private String province;
    /**
     * 省份代码
     */
    private String provincecode;
    /**
     * 地址
     */
    private String address;
    /**
     * 联系电话，多个号码用逗号分隔
     */
    private String phone;
    /**
     * 传真
     */
    private String fax;
    /**
     * 占地面积
     */
    private String area;
    /**
     * 容量，0 为未知
     */
    private int capacity;
    /**
     * 限收羽数，0 为未知
     */
    private int limit;
    /**
     * 监管单位
     */
    private String supervision;
    /**
     * 成立日期
     */
    private String foundeddate;
    /**
     * 简介
     */
    private String summary;
    /**
     * 纬度
     */
    private double latitude;
    /**
     * 经度
     */
    private double longitude;
    /**
     * 最近动态时间，0 为没有
     */
    private int lastactiontime;
    /**
     * 视图类型
     */
    private int viewType;

    public int getOrganizertype() {
        return organizertype;
    }

    public int getOrganizersubtype() {
        return organizersubtype;
    }

    public int getIssuperior() {
        return issuperior;
    }

    public String getProvince() {
        return province;
    }

    public String getProvincecode() {
        return provincecode;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getArea() {
        return area;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getLimit() {
        return limit;
    }

    public String getSupervision() {
        return supervision;
    }

    public String getFoundeddate() {
        return foundeddate;
    }

    public String getSummary() {
        return summary;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLastactiontime() {
        return lastactiontime;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
