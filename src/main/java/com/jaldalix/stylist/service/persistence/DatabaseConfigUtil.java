package com.jaldalix.stylist.service.persistence;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    public static final Class<?>[] classes = new Class<?>[]{};

    /**
     * Run on its own to regenerate ormlite_config.txt. With an empty classes array, the file lists
     * no tables.
     */
    public static void main(String[] args) throws IOException, SQLException {
        writeConfigFile("ormlite_config.txt", classes);
    }

}
