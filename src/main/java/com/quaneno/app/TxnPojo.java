/*
 * Plain string holder for one transaction; the transaction screens set and read only amount, date,
 * remark and type, and the other fields stay null unless set.
 */
package com.quaneno.app;

public class TxnPojo {
    /**
     * Package-private, so code in the same package can also read or write them without the
     * accessors.
     */
    String txnId, txnTitle, txnAmount, txnType, txnRemark, txnDate, txnStatus, referenceId;

    /**
     * The ReferenceID accessors map to the referenceId field despite the different case.
     */
    public String getReferenceID() {
        return referenceId;
    }

    public void setReferenceID(String referenceID) {
        referenceId = referenceID;
    }

    public String getTxnAmount() {
        return txnAmount;
    }

    public void setTxnAmount(String txnAmount) {
        this.txnAmount = txnAmount;
    }

    public String getTxnDate() {
        return txnDate;
    }

    public void setTxnDate(String txnDate) {
        this.txnDate = txnDate;
    }

    public String getTxnID() {
        return txnId;
    }

    public void setTxnID(String txnID) {
        this.txnId = txnID;
    }

    public String getTxnRemark() {
        return txnRemark;
    }

    public void setTxnRemark(String txnRemark) {
        this.txnRemark = txnRemark;
    }

    public String getTxnStatus() {
        return txnStatus;
    }

    public void setTxnStatus(String txnStatus) {
        this.txnStatus = txnStatus;
    }

    public String getTxnTitle() {
        return txnTitle;
    }

    public void setTxnTitle(String txnTitle) {
        this.txnTitle = txnTitle;
    }

    public String getTxnType() {
        return txnType;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }
}
