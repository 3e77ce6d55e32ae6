package com.jaldalix.stylist.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A Square Point of Sale transaction recorded on the device, one row per charge. The table is
 * described in res/raw/ormlite_config.txt as well, which DatabaseHelper loads.
 */
@DatabaseTable(tableName = "square_transactions")
public class SquareTransaction {

    /**
     * Row id, assigned by the database on insert.
     */
    @DatabaseField(generatedId = true)
    public Long id;

    @DatabaseField
    public Date createdAt;

    @DatabaseField
    public Integer stylistId;

    /**
     * The id the server gave the charge's transaction (posTransactionId).
     */
    @DatabaseField
    public String transactionId;

    @DatabaseField
    public String appointmentId;

    @DatabaseField
    public String productId;

    /**
     * The charged amount.
     */
    @DatabaseField
    public BigDecimal price;

    @DatabaseField
    public SquareTransactionType type;

    /**
     * Used by OrmLite to build rows read from the database.
     */
    public SquareTransaction() {
    }

    public SquareTransaction(Date createdAt, Integer stylistId, String transactionId, String appointmentId,
                             String productId, BigDecimal price, SquareTransactionType type) {
        this.createdAt = createdAt;
        this.stylistId = stylistId;
        this.transactionId = transactionId;
        this.appointmentId = appointmentId;
        this.productId = productId;
        this.price = price;
        this.type = type;
    }
}
