package sqltypes;

import java.sql.Timestamp;

import app.json.adapter.x_2;
import y4.d_2;

/**
 * Exposes the SQL type tokens and factories only when java.sql is present at runtime.
 */
public final class SqlTypeAdapters {
    public static final boolean available;
    public static d_2<? extends java.util.Date> dateTypeToken;
    public static d_2<? extends java.util.Date> timestampTypeToken;
    public static x_2 dateAdapterFactory;
    public static x_2 timeAdapterFactory;
    public static x_2 timestampAdapterFactory;

    static {
        boolean sqlTypesSupported;
        try {
            // Probing by name lets this class load even where java.sql classes are absent.
            Class.forName("java.sql.Date");
            sqlTypesSupported = true;
        } catch (ClassNotFoundException e) {
            sqlTypesSupported = false;
        }
        available = sqlTypesSupported;
        if (sqlTypesSupported) {
            dateTypeToken = new d_2<java.sql.Date>(java.sql.Date.class) {};
            timestampTypeToken = new d_2<Timestamp>(Timestamp.class) {};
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
