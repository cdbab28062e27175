/*
 * Lets a Gson instance request an adapter for a given type token.
 */
package app.json.adapter;

import com.google.gson.Gson;

import reflect.TypeToken;

public interface TypeAdapterFactory {

    <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
