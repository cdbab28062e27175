/*
 * Checks once, when the class loads, whether java.sql.Date can be loaded, and publishes the result
 * in available. If it can, the date and timestamp DateType tokens and the three SQL adapter
 * factories are filled. Each token rebuilds a java.util.Date as its SQL type from the millisecond
 * time. Otherwise all of them stay null, so callers must check available first.
 */
package sqltypes;

import java.sql.Timestamp;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DefaultDateTypeAdapter.DateType;

public final class SqlTypeAdapters {
    public static final boolean available;
    public static DateType<? extends java.util.Date> dateTypeToken;
    public static DateType<? extends java.util.Date> timestampTypeToken;
    public static TypeAdapterFactory dateAdapterFactory;
    public static TypeAdapterFactory timeAdapterFactory;
    public static TypeAdapterFactory timestampAdapterFactory;

    static {
        boolean sqlTypesSupported;
        try {
            // ClassNotFoundException is the only failure caught; it marks the SQL types as
            // missing.
            Class.forName("java.sql.Date");
            sqlTypesSupported = true;
        } catch (ClassNotFoundException e) {
            sqlTypesSupported = false;
        }
        available = sqlTypesSupported;
        if (sqlTypesSupported) {
            dateTypeToken = new DateType<java.sql.Date>(java.sql.Date.class) {
                @Override
                protected java.sql.Date deserialize(java.util.Date date) {
                    // Only the millisecond value is carried into the new SQL date.
                    return new java.sql.Date(date.getTime());
                }
            };
            timestampTypeToken = new DateType<Timestamp>(Timestamp.class) {
                @Override
                protected Timestamp deserialize(java.util.Date date) {
                    return new Timestamp(date.getTime());
                }
            };
            dateAdapterFactory = DateTypeAdapter.FACTORY;
            timeAdapterFactory = TimeTypeAdapter.FACTORY;
            timestampAdapterFactory = TimestampTypeAdapter.FACTORY;
        } else {
            dateTypeToken = null;
            timestampTypeToken = null;
            dateAdapterFactory = null;
            timeAdapterFactory = null;
            timestampAdapterFactory = null;
        }
    }
}
