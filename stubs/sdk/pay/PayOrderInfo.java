/*
 * Stand-in for the Coocaa TV-store pay SDK's order (pay.PayOrderInfo): the setters
 * VipBuyNoQrCodeFragment calls, kept as plain fields.
 */
package pay;

public class PayOrderInfo {
    public String appCode, productName, productType, notifyUrl, tradeId;
    public double amount;

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
