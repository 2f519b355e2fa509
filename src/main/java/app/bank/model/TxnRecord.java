/*
 * A plain record whose four public fields are written directly by the parser and read through
 * getters; getSubtitle returns the subTitle field, and nothing here validates or defaults the
 * values.
 */
package app.bank.model;

/**
 * One entry of the Get_TxnList answer, filled by BankingService.parseTxnList.
 */
public class TxnRecord {
    public String id;
    public String status;
    public String title;
    public String subTitle;

    public String getId() {
        return id;
    }

    /**
     * "00" success, "01" verifying, "02" failed, "03" cancelled, "04" timed out.
     */
    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subTitle;
    }
}
