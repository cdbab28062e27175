/*
 * Gson adapter for java.sql.Timestamp that hands both directions to the Gson instance's
 * java.util.Date adapter and turns what it reads into a Timestamp.
 */
package sqltypes;

import java.sql.Timestamp;
import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class TimestampTypeAdapter extends TypeAdapter<Timestamp> {
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // Only exactly Timestamp is matched; any other type gets null, so Gson tries its other
            // factories.
            if (typeToken.getRawType() == Timestamp.class) {
                // Reuses whatever adapter the Gson instance gives for java.util.Date, so timestamps
                // share that format.
                TypeAdapter<Date> dateTypeAdapter = gson.getAdapter(Date.class);
                return (TypeAdapter<T>) new TimestampTypeAdapter(dateTypeAdapter);
            }
            return null;
        }
    };

    private final TypeAdapter<Date> dateAdapter;

    private TimestampTypeAdapter(TypeAdapter<Date> dateTypeAdapter) {
        dateAdapter = dateTypeAdapter;
    }

    @Override
    public Timestamp read(JsonReader in) throws IOException {
        Date date = dateAdapter.read(in);
        // A null from the date adapter passes through as null. Otherwise only the millisecond time
        // is kept, so precision finer than milliseconds is not restored.
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    @Override
    public void write(JsonWriter out, Timestamp value) throws IOException {
        // A Timestamp is a java.util.Date, so it is written directly in the date adapter's format.
        dateAdapter.write(out, value);
    }
}
