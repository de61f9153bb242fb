/*
 * Payment order record with getters and chainable setters. AlipayService receives it from the
 * server through a GsonDecoder as an AlipayOrder, reads only the id when syncing the SDK result,
 * and passes the whole order to PayHandler.onSuccess.
 */
package com.renvivex.android.module.paykit.entity;

public class Order {
    private int id;
    private int orderstatus;
    private int statusdesc;
    private int goodstype;
    private int goodsid;
    private String trade_no;
    private String title;
    private String detail;
    /**
     * Held as a float, so amounts are binary floating point rather than exact decimals.
     */
    private float totalfee;
    private int timestamp;
    private int timeexpire;
    private int finishtime;

    public int getId() {
        return id;
    }

    /**
     * Every setter returns Order, not the subclass, so a chain started on an AlipayOrder loses the
     * subclass type after the first inherited setter, and setParam can no longer be chained.
     */
    public Order setId(int id) {
        this.id = id;
        return this;
    }

    public int getOrderstatus() {
        return orderstatus;
    }

    public Order setOrderstatus(int orderstatus) {
        this.orderstatus = orderstatus;
        return this;
    }

    public int getStatusdesc() {
        return statusdesc;
    }

    public Order setStatusdesc(int statusdesc) {
        this.statusdesc = statusdesc;
        return this;
    }

    public int getGoodstype() {
        return goodstype;
    }

    public Order setGoodstype(int goodstype) {
        this.goodstype = goodstype;
        return this;
    }

    public int getGoodsid() {
        return goodsid;
    }

    public Order setGoodsid(int goodsid) {
        this.goodsid = goodsid;
        return this;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public Order setTrade_no(String trade_no) {
        this.trade_no = trade_no;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Order setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDetail() {
        return detail;
    }

    public Order setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public float getTotalfee() {
        return totalfee;
    }

    public Order setTotalfee(float totalfee) {
        this.totalfee = totalfee;
        return this;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public Order setTimestamp(int timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public int getTimeexpire() {
        return timeexpire;
    }

    public Order setTimeexpire(int timeexpire) {
        this.timeexpire = timeexpire;
        return this;
    }

    public int getFinishtime() {
        return finishtime;
    }

    public Order setFinishtime(int finishtime) {
        this.finishtime = finishtime;
        return this;
    }
}
