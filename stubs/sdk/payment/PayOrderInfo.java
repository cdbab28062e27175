/*
 * Stand-in for the Huan TV-store pay SDK's order (payment.PayOrderInfo): the fields
 * HuanPayActivity fills.
 */
package payment;

public class PayOrderInfo {
    public String appSerialNo;
    public String appPayKey;
    public String productName;
    public String productCount;
    public String productPrice;
    public String noticeUrl;
    public String signType;
    public String validateType;
    public String validateValue;
    public String primaryId;
    public String deviceInfo;
}
