package com.jaldalix.stylist.service.persistence;

import com.jaldalix.stylist.model.SquareTransaction;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    public static final Class<?>[] classes = new Class<?>[]{SquareTransaction.class};

    /**
     * Run on its own to regenerate ormlite_config.txt from the classes array.
     */
    public static void main(String[] args) throws IOException, SQLException {
        writeConfigFile("ormlite_config.txt", classes);
    }

}
