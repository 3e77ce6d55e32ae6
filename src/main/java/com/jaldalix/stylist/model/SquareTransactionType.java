package com.jaldalix.stylist.model;

/**
 * Kind of sale a Square transaction paid for, as in TransactionTypeEnum: a quick-pay sale, or the
 * regular services of an appointment. Stored by constant name.
 */
public enum SquareTransactionType {
    QUICK_PAY,
    REGULAR
}
