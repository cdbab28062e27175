/*
 * Defines the two-way contract for converting a value to and from streamed JSON, plus two final
 * helpers built on it: one renders a value into an in-memory element tree, and the other wraps the
 * adapter so that JSON null passes through without ever reaching the subclass.
 */
package app.json.adapter;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public abstract class TypeAdapter<T> {

    public abstract void write(JsonWriter writer, T value) throws IOException;

    public abstract T read(JsonReader reader) throws IOException;

    public final JsonElement toJsonTree(T bean) {
        try {
            // Writing to a tree writer instead of a stream turns the subclass's write into a
            // JsonElement; any IOException is rethrown unchecked as JsonIOException.
            JsonTreeWriter treeWriter = new JsonTreeWriter();
            write(treeWriter, bean);
            return treeWriter.get();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    public final TypeAdapter<T> nullSafe() {
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter writer, T value) throws IOException {
                if (value == null) {
                    writer.nullValue();
                } else {
                    TypeAdapter.this.write(writer, value);
                }
            }

            @Override
            public T read(JsonReader reader) throws IOException {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                return TypeAdapter.this.read(reader);
            }
        };
    }
}
