/*
 * Holds the payment details a game reports; it is filled only through setters. Apart from userId,
 * the fields are read back only by toString and toEventValues. toEventValues flattens the product,
 * order, amount and user fields into the key-value array used for attribution tracking, with the
 * pay method supplied by the caller. Any field that is never set stays null.
 */
package com.norbenix.unih5link.bean;

/**
 * 游戏上报的支付信息
 */
public class H5PayInfo {
    private String productId;
    private String productName;
    /**
     * A float; both toString and toEventValues render it through float-to-string, so a price of 6
     * appears as "6.0".
     */
    private float productPrice;
    /**
     * Sent under the key "orderId" in toEventValues, not under its field name.
     */
    private String s668OrderId;
    private String payNotifyUrl;
    private String roleId;
    private String roleName;
    private String roleLeve;
    private String serverId;
    private String serverName;
    private String zoneId;
    private String zoneName;
    private String extParams;
    private String userId;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductPrice(float productPrice) {
        this.productPrice = productPrice;
    }

    public void setS668OrderId(String s668OrderId) {
        this.s668OrderId = s668OrderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLeve(String roleLeve) {
        this.roleLeve = roleLeve;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }

    /**
     * 支付上报给归因服务的值: key, value, key, value, ...
     */
    public String[] toEventValues(String payWay) {
        // Always 12 entries: the keys productId, productName, orderId, amount, payWay and userId,
        // each followed by its value. Fields that were never set go in as null entries, not "".
        // For example, a price of 30 yields "amount", "30.0". Role, server, zone, payNotifyUrl and
        // extParams are not included.
        return new String[]{"productId", productId, "productName", productName, "orderId", s668OrderId,
                "amount", String.valueOf(productPrice), "payWay", payWay, "userId", userId};
    }

    @Override
    public String toString() {
        // Lists every field, including payNotifyUrl and extParams, so logging this object, as
        // BaiDuUtils does, writes all of them out.
        return "H5PayInfo{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productPrice=" + productPrice +
                ", s668OrderId='" + s668OrderId + '\'' +
                ", payNotifyUrl='" + payNotifyUrl + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLeve='" + roleLeve + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", zoneId='" + zoneId + '\'' +
                ", zoneName='" + zoneName + '\'' +
                ", extParams='" + extParams + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
