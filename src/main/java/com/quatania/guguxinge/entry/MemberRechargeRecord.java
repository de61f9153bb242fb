/*
 * Holds one recharge entry: membershipname, an int createtime, paymentmoney as text and an int
 * type, each with a plain getter and void setter.
 */
package com.quatania.guguxinge.entry;

public class MemberRechargeRecord {
    /**
     * membershipname : 黄金会员
     * createtime : 1567989100
     * type : 1
     * paymentmoney : 2.22
     */

    private String membershipname;
    private int createtime;
    /**
     * The same String type as MemberOrder's paymentmoney, so a value copies between the two
     * without conversion.
     */
    private String paymentmoney;
    private int type;

    public int getCreatetime() {
        return createtime;
    }

    public void setCreatetime(int createtime) {
        this.createtime = createtime;
    }

    public String getPaymentmoney() {
        return paymentmoney;
    }

    public void setPaymentmoney(String paymentmoney) {
        this.paymentmoney = paymentmoney;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMembershipname() {
        return membershipname;
    }

    public void setMembershipname(String membershipname) {
        this.membershipname = membershipname;
    }
}
