/*
 * Holds one transaction's data as public, mutable fields with no logic of its own. details starts
 * as an empty list, so callers can add TextPair rows without a null check.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction to confirm. BankingService.parseTxnData fills the fields read from the
 * transaction JSON; transactionId and txnData (the raw transaction JSON text, which is hashed
 * and signed) are set by whoever holds them.
 */
public class TransactionInfo {
    public String transactionId;
    public String txnData;
    public String function;
    public String date;
    public String channel;
    public String timestamp;
    public String challenge;
    public String channelName;
    public String urlScheme;
    public String appPackage;
    public String startActivity;
    public List<TextPair> details = new ArrayList<>();

    /**
     * Leaves every String field null until a caller assigns it.
     */
    public TransactionInfo() {

    }
}
