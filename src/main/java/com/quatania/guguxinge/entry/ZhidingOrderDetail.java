package com.quatania.guguxinge.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * A specified-race order with its entries, pay types and staff contacts. status 20 means paid.
 */
public class ZhidingOrderDetail {
    /**
     * 订单号
     */
    private String orderno;
    /**
     * 创建时间
     */
    private int createtime;
    /**
     * 规则组名称
     */
    private String specifiedrulegrouptitle;
    /**
     * 参赛编号
     */
    private String matcherbh;
    /**
     * 参赛名
     */
    private String matchername;
    /**
     * 手机号
     */
    private String phone;
    /**
     * 订单状态，20 为已交费
     */
    private int status;
    /**
     * 总金额
     */
    private String totalprice;
    /**
     * 报名明细
     */
    private List<DetailsBean> details = new ArrayList<>();
    /**
     * 交费方式
     */
    private List<PaytypesBean> paytypes = new ArrayList<>();
    /**
     * 工作人员
     */
    private List<StaffsBean> staffs = new ArrayList<>();

    public String getOrderno() {
        return orderno;
    }

    public int getCreatetime() {
        return createtime;
    }

    public String getSpecifiedrulegrouptitle() {
        return specifiedrulegrouptitle;
    }

    public String getMatcherbh() {
        return matcherbh;
    }

    public String getMatchername() {
        return matchername;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public List<DetailsBean> getDetails() {
        return details;
    }

    public List<PaytypesBean> getPaytypes() {
        return paytypes;
    }

    public List<StaffsBean> getStaffs() {
        return staffs;
    }

    /**
     * One entry of a ring in a specified race.
     */
    public static class DetailsBean {
        /**
         * 报名ID
         */
        private int specifiedapplicationid;
        /**
         * 参赛鸽ID
         */
        private int specifiedcandidateid;
        /**
         * 指定赛ID
         */
        private int specifiedmatchid;
        /**
         * 指定赛名称
         */
        private String specifiedruletitle;
        /**
         * 足环号
         */
        private String footring;
        /**
         * 报名费
         */
        private String entryfee;

        public int getSpecifiedapplicationid() {
            return specifiedapplicationid;
        }

        public int getSpecifiedcandidateid() {
            return specifiedcandidateid;
        }

        public int getSpecifiedmatchid() {
            return specifiedmatchid;
        }

        public String getSpecifiedruletitle() {
            return specifiedruletitle;
        }

        public String getFootring() {
            return footring;
        }

        public String getEntryfee() {
            return entryfee;
        }
    }

    /**
     * One pay type: its label and an optional QR image ("" for none).
     */
    public static class PaytypesBean {
        /**
         * 说明
         */
        private String text;
        /**
         * 收款码图片
         */
        private String image;

        public String getText() {
            return text;
        }

        public String getImage() {
            return image;
        }
    }

    /**
     * One staff contact: name, contact text and an optional QR image ("" for none).
     */
    public static class StaffsBean {
        /**
         * 姓名
         */
        private String name;
        /**
         * 联系方式
         */
        private String text;
        /**
         * 二维码图片
         */
        private String image;

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public String getImage() {
            return image;
        }
    }
}
