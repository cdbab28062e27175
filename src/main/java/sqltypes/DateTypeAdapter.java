package sqltypes;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import app.json.adapter.e_2;
import app.json.adapter.r_2;
import app.json.adapter.w_2;
import app.json.adapter.x_2;

final class DateTypeAdapter extends w_2<java.sql.Date> {

    /**
     * Matches by exact class, so subclasses and all other types get null.
     */
    static final x_2 FACTORY = new x_2() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> w_2<T> a(e_2 gson, c5.a_2<T> typeToken) {
            return typeToken.c() == java.sql.Date.class ? (w_2<T>) new DateTypeAdapter() : null;
        }
    };

    /**
     * SimpleDateFormat keeps mutable state, so every parse and format below holds the lock on this
     * adapter. It uses the default locale for month names.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    @Override
    public java.sql.Date b(d5.a_2 in) {
        if (in.V() == d5.b_2.NULL) {
            in.R();
            return null;
        }

        String val = in.T();
        try {
            java.util.Date date;
            synchronized (this) {
                date = format.parse(val);
            }
            // Keeps the parsed millisecond instant and only changes the type.
            return new java.sql.Date(date.getTime());
        } catch (ParseException e) {
            throw new r_2("Failed parsing '" + val + "' as SQL Date; at path " + in.G(), e);
        }
    }

    @Override
    public void d(d5.c_2 out, java.sql.Date value) {
        if (value == null) {
            out.J();
            return;
        }

        String dateFormatAsString;
        synchronized (this) {
            dateFormatAsString = format.format(value);
        }
        out.X(dateFormatAsString);
    }

    private DateTypeAdapter() {}
}
