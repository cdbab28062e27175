/*
 * Gson adapter for java.sql.Time that uses the 12-hour pattern hh:mm:ss a. FACTORY supplies it
 * only for exactly Time.
 */
package sqltypes;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class TimeTypeAdapter extends TypeAdapter<Time> {

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new TimeTypeAdapter() : null;
        }
    };

    /**
     * Parsing and formatting happen only inside synchronized (this), since a SimpleDateFormat is
     * not safe for shared use. The pattern holds no date, so a parsed value such as 03:15:00 PM
     * carries the format's default date.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String val = in.nextString();
        try {
            // The Time is built inside the lock from the parsed Date's milliseconds.
            synchronized (this) {
                Date date = format.parse(val);
                return new Time(date.getTime());
            }
        } catch (ParseException e) {
            // Text that does not parse becomes a JsonSyntaxException carrying the value and its
            // JSON path.
            throw new JsonSyntaxException("Failed parsing '" + val + "' as SQL Time; at path " + in.getPreviousPath(), e);
        }
    }

    @Override
    public void write(JsonWriter out, Time value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        String timeFormatAsString;
        synchronized (this) {
            timeFormatAsString = format.format(value);
        }
        out.value(timeFormatAsString);
    }

    private TimeTypeAdapter() {}
}
