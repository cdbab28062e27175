package sqltypes;

import java.sql.Timestamp;
import java.util.Date;

import app.json.adapter.e_2;
import app.json.adapter.w_2;
import app.json.adapter.x_2;

class TimestampTypeAdapter extends w_2<Timestamp> {
    static final x_2 FACTORY = new x_2() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> w_2<T> a(e_2 gson, c5.a_2<T> typeToken) {
            if (typeToken.c() == Timestamp.class) {
                // Reuses whatever adapter the e_2 instance gives for java.util.Date, so timestamps
                // share that format.
                w_2<Date> dateTypeAdapter = gson.l(Date.class);
                return (w_2<T>) new TimestampTypeAdapter(dateTypeAdapter);
            }
            return null;
        }
    };

    private final w_2<Date> dateAdapter;

    private TimestampTypeAdapter(w_2<Date> dateTypeAdapter) {
        dateAdapter = dateTypeAdapter;
    }

    @Override
    public Timestamp b(d5.a_2 in) {
        Date date = dateAdapter.b(in);
        // A null read stays null. Only milliseconds are carried into the Timestamp.
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    @Override
    public void d(d5.c_2 out, Timestamp value) {
        // Written as a plain Date, so any precision finer than milliseconds is not emitted.
        dateAdapter.d(out, value);
    }
}
