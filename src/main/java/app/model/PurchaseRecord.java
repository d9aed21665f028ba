package app.model;

import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * Holds a purchase status with an optional billing-library TransactionDetails receipt and a
 * product id. The one-argument constructor leaves receipt and productId null.
 */
public class PurchaseRecord {

    public String productId = null;
    public PurchaseStatus info = null;
    public TransactionDetails receipt = null;

    public PurchaseRecord(PurchaseStatus info, TransactionDetails receipt, String productId) {
        this.info = info;
        this.receipt = receipt;
        this.productId = productId;
    }

    public PurchaseRecord(PurchaseStatus info) {
        this.info = info;
    }


    /**
     * Three states a record can be given: INIT, PURCHASED and CONSUMED.
     */
    public enum PurchaseStatus {
        INIT,
        PURCHASED,
        CONSUMED
    }
}
