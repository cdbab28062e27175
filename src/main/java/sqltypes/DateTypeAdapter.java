/*
 * Gson adapter that reads and writes java.sql.Date as text in the pattern MMM d, yyyy. FACTORY
 * hands out a new adapter only when Gson asks for exactly java.sql.Date.
 */
package sqltypes;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class DateTypeAdapter extends TypeAdapter<java.sql.Date> {

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == java.sql.Date.class ? (TypeAdapter<T>) new DateTypeAdapter() : null;
        }
    };

    /**
     * SimpleDateFormat is not thread-safe, so read and write use it only inside synchronized
     * (this). Month names follow the default locale.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    @Override
    public java.sql.Date read(JsonReader in) throws IOException {
        // A JSON null is consumed and returned as null instead of being parsed.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String val = in.nextString();
        try {
            java.util.Date date;
            synchronized (this) {
                date = format.parse(val);
            }
            return new java.sql.Date(date.getTime());
        } catch (ParseException e) {
            // A string that does not parse raises JsonSyntaxException naming the value and its
            // JSON path.
            throw new JsonSyntaxException("Failed parsing '" + val + "' as SQL Date; at path " + in.getPreviousPath(), e);
        }
    }

    @Override
    public void write(JsonWriter out, java.sql.Date value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        String dateFormatAsString;
        synchronized (this) {
            dateFormatAsString = format.format(value);
        }
        out.value(dateFormatAsString);
    }

    private DateTypeAdapter() {}
}
