/*
 * A plain mutable holder: every field starts null and each response callback fills only what its
 * request yields, so outcome-only callbacks such as Cancel_Txn, Sync_Time and the SMS OTP ones
 * pass a fresh, entirely empty instance. Readers must null-check any value their own request does
 * not set. The setters neither validate nor copy, and the list and transaction objects are stored
 * as given.
 */
package app.bank.core;

import java.util.List;

import app.bank.model.TxnRecord;
import app.model.TransactionInfo;

/**
 * Result of a BankingService call, handed to BankingService.Callback.onSuccess. Each callback
 * sets only the values its server method returns; the others stay null.
 */
public class BankResult {
    /**
     * Set together with seqAb by TxnIncCallback, and only when the response carried a non-empty
     * enTxnAB; otherwise both stay null.
     */
    private String valueAb;
    private String seqAb;
    private String persoUpdate;
    private String news;
    private DeviceInfo deviceInfo;
    private String bankKey;
    private String bankExponent;
    private String idKey;
    private String idExponent;
    /**
     * Filled by TxnIncCallback after it writes the requested transaction id over the parsed
     * object's transactionId.
     */
    private TransactionInfo txnInfo;
    private String statusCode;
    /**
     * Filled by TxnListCallback only after a successful parse, because a JSON failure reports M005
     * instead of delivering any result.
     */
    private List<TxnRecord> txnList;

    public String getValueAb() {
        return valueAb;
    }

    public void setValueAb(String valueAb) {
        this.valueAb = valueAb;
    }

    public String getSeqAb() {
        return seqAb;
    }

    public void setSeqAb(String seqAb) {
        this.seqAb = seqAb;
    }

    public String getPersoUpdate() {
        return persoUpdate;
    }

    public void setPersoUpdate(String persoUpdate) {
        this.persoUpdate = persoUpdate;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getBankKey() {
        return bankKey;
    }

    public void setBankKey(String bankKey) {
        this.bankKey = bankKey;
    }


    public void setBankExponent(String bankExponent) {
        this.bankExponent = bankExponent;
    }

    public String getIdKey() {
        return idKey;
    }

    public void setIdKey(String idKey) {
        this.idKey = idKey;
    }


    public void setIdExponent(String idExponent) {
        this.idExponent = idExponent;
    }

    /**
     * The transaction from Get_Txn_INC2.
     */
    public TransactionInfo getTxnInfo() {
        return txnInfo;
    }

    public void setTxnInfo(TransactionInfo txnInfo) {
        this.txnInfo = txnInfo;
    }

    /**
     * The transaction status from Get_Txn_INC2: "00" success, "01" verifying, "02" failed,
     * "03" cancelled, "04" timed out.
     */
    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The transactions from Get_TxnList.
     */
    public List<TxnRecord> getTxnList() {
        return txnList;
    }

    public void setTxnList(List<TxnRecord> txnList) {
        this.txnList = txnList;
    }
}
