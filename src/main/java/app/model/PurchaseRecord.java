package app.model;

import e.c.a.a.a.n_2;

public class PurchaseRecord {

    public String productId = null;
    public PurchaseStatus info = null;
    public n_2 receipt = null;

    public PurchaseRecord(PurchaseStatus info, n_2 receipt, String productId) {
        this.info = info;
        this.receipt = receipt;
        this.productId = productId;
    }

    /**
     * Leaves receipt and productId null; only the status is set.
     */
    public PurchaseRecord(PurchaseStatus info) {
        this.info = info;
    }


    public enum PurchaseStatus {
        INIT,
        PURCHASED,
        CONSUMED
    }
}
