package com.jaldalix.stylist.service;

import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.model.SquareTransaction;
import com.jaldalix.stylist.model.SquareTransactionType;
import com.jaldalix.stylist.service.persistence.PersistenceHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Records Square transactions locally through an ORMLite DAO, writing one row for each create
 * call.
 */
public class SquareTransactionService {

    /**
     * A singleton pattern
     */
    public static SquareTransactionService instance;

    /**
     * A square transaction collection persistence manager.
     */
    public RuntimeExceptionDao<SquareTransaction, Long> squareTransactionDao = PersistenceHelper.getInstance()
            .getDao(SquareTransaction.class);

    /**
     * Returns and instance of the service.
     *
     * @return is instance of the service.
     */
    public static synchronized SquareTransactionService getInstance() {
        if (instance == null) {
            instance = new SquareTransactionService();
        }

        return instance;
    }

    /**
     * Creates an square transaction.
     *
     * @param transactionId The square transaction identifier.
     * @param appointmentId The appointment identifier.
     * @param productId The product identifier.
     * @param price The transaction amount.
     * @param type The transaction type.
     */
    public void create(String transactionId, String appointmentId, String productId, BigDecimal price, SquareTransactionType type) {
        // Gets logged in stylist
        Stylist stylist = LoxaBeautyApp.getInstance().getLoggedInStylist();

        // With no logged-in stylist, no row is written and no error is raised.
        if ((stylist == null)) {
            return;
        }

        // The timestamp is the device time of this call, and the stylist id comes from the current
        // session rather than from the arguments.
        SquareTransaction squareTransaction = new SquareTransaction(new Date(), stylist.getId(), transactionId,
                appointmentId, productId, price, type);
        // RuntimeExceptionDao rethrows database failures as unchecked exceptions.
        squareTransactionDao.create(squareTransaction);
    }

}
