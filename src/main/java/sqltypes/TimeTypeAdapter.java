package sqltypes;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.json.adapter.e_2;
import app.json.adapter.r_2;
import app.json.adapter.w_2;
import app.json.adapter.x_2;

final class TimeTypeAdapter extends w_2<Time> {

    static final x_2 FACTORY = new x_2() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> w_2<T> a(e_2 gson, c5.a_2<T> typeToken) {
            return typeToken.c() == Time.class ? (w_2<T>) new TimeTypeAdapter() : null;
        }
    };

    /**
     * Uses a 12-hour clock with an AM/PM marker and no date part. A round trip keeps only the time
     * of day, and parsing fills in the formatter's default date.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public Time b(d5.a_2 in) {
        if (in.V() == d5.b_2.NULL) {
            in.R();
            return null;
        }

        String val = in.T();
        try {
            // The Time is built inside the lock, and returning from inside still releases it.
            synchronized (this) {
                Date date = format.parse(val);
                return new Time(date.getTime());
            }
        } catch (ParseException e) {
            throw new r_2("Failed parsing '" + val + "' as SQL Time; at path " + in.G(), e);
        }
    }

    @Override
    public void d(d5.c_2 out, Time value) {
        if (value == null) {
            out.J();
            return;
        }

        String timeFormatAsString;
        synchronized (this) {
            timeFormatAsString = format.format(value);
        }
        out.X(timeFormatAsString);
    }

    private TimeTypeAdapter() {}
}
