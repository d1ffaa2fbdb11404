/* Stand-in for the RH host's API: the host program provides this type; only what IAdapterImpl and the example use is declared. */
package com.dordavex7.pay;

public class SjyxPaymentInfo {
    private String billNo;
    private String productname;
    private String extraInfo;
    private String amount;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
