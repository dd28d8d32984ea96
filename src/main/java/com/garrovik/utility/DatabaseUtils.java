package com.garrovik.utility;

/**
 * Static class Use to get all constants related to database.
 */
public class DatabaseUtils {

    /*
     * Use for deciding in which type of mode we need to open database.
     */
    public static enum DatabaseOperation {
        /**
         * Callers choose the database open mode from these two values.
         */
        READ,
        WRITE;
    }
}
