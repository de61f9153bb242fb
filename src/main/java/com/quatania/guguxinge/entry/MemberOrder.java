/*
 * Mutable record of one membership order: the membership's name, prices, count, footring count and
 * content text, the order's number, creation time, type and status, probation start and end times,
 * an id and a start and end time. Prices mix types, with totalprice a double and membershipprice,
 * membershipmarketprice and paymentmoney as strings, so no value is converted or checked here.
 */
package com.quatania.guguxinge.entry;

public class MemberOrder {
    /**
     * membershipname : 白银会员
     * membershipprice : 20岁
     * membershipnum : 2
     * totalprice : 2.22
     * membershipmarketprice : 1
     * membershipfootringcount : 2
     * content : 1.非vs  2.时代
     * paymentmoney : 2.22
     * orderno : 1w32wr234r2rr23r23r
     * createtime : 1567989101
     * type : 1
     * status : 2
     * membershipprobationstarttime : 1567989101
     * membershipprobationendtime : 1567989456
     * id : 2
     * starttime : 1567989371
     * endtime : 2678369371
     */

    private String membershipname;
    /**
     * Text, not a number, so it can hold non-numeric text as in the sample above; arithmetic needs
     * parsing first.
     */
    private String membershipprice;
    /**
     * membershipnum and membershipfootringcount are plain ints with no range check; negative
     * values are accepted.
     */
    private int membershipnum;
    /**
     * A double, so 2.22 is held as the nearest binary fraction; adding doubles can give results
     * like 0.1 + 0.2 = 0.30000000000000004.
     */
    private double totalprice;
    private String membershipmarketprice;
    private int membershipfootringcount;
    private String content;
    /**
     * Text, unlike totalprice, so comparing the two needs a conversion, e.g. new
     * BigDecimal("2.22").
     */
    private String paymentmoney;
    /**
     * Order number kept as text, so it can hold letters as well as digits.
     */
    private String orderno;
    /**
     * createtime, type and status are independent ints; the setters enforce no codes or order.
     */
    private int createtime;
    private int type;
    private int status;
    /**
     * The probation start and end are set separately; nothing checks that the start comes first.
     */
    private int membershipprobationstarttime;
    private int membershipprobationendtime;
    private int id;
    /**
     * starttime and endtime are independent of the probation times and of each other.
     */
    private int starttime;
    private int endtime;

    public String getMembershipname() {
        return membershipname;
    }

    public void setMembershipname(String membershipname) {
        this.membershipname = membershipname;
    }

    public String getMembershipprice() {
        return membershipprice;
    }

    public void setMembershipprice(String membershipprice) {
        this.membershipprice = membershipprice;
    }

    public int getMembershipnum() {
        return membershipnum;
    }

    public void setMembershipnum(int membershipnum) {
        this.membershipnum = membershipnum;
    }

    public double getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(double totalprice) {
        this.totalprice = totalprice;
    }

    public String getMembershipmarketprice() {
        return membershipmarketprice;
    }

    public void setMembershipmarketprice(String membershipmarketprice) {
        this.membershipmarketprice = membershipmarketprice;
    }

    public int getMembershipfootringcount() {
        return membershipfootringcount;
    }

    public void setMembershipfootringcount(int membershipfootringcount) {
        this.membershipfootringcount = membershipfootringcount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPaymentmoney() {
        return paymentmoney;
    }

    public void setPaymentmoney(String paymentmoney) {
        this.paymentmoney = paymentmoney;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public int getCreatetime() {
        return createtime;
    }

    public void setCreatetime(int createtime) {
        this.createtime = createtime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMembershipprobationstarttime() {
        return membershipprobationstarttime;
    }

    public void setMembershipprobationstarttime(int membershipprobationstarttime) {
        this.membershipprobationstarttime = membershipprobationstarttime;
    }

    public int getMembershipprobationendtime() {
        return membershipprobationendtime;
    }

    public void setMembershipprobationendtime(int membershipprobationendtime) {
        this.membershipprobationendtime = membershipprobationendtime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStarttime() {
        return starttime;
    }

    public void setStarttime(int starttime) {
        this.starttime = starttime;
    }

    public int getEndtime() {
        return endtime;
    }

    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }
}
