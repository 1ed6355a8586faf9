/*
 * Gson TypeAdapter that reads a JSON number or string into a Long, mapping an empty string to 0
 * and JSON null to null. It writes any Number back unchanged, and JsonWriter.value writes a null
 * Number as JSON null.
 */
package com.ximalaya.ting.android.number.adapters;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LongAdapter extends TypeAdapter<Number> {
    @Override
    public Number read(JsonReader reader) throws IOException {
        return readLong(reader);
    }

    @Override
    public void write(JsonWriter writer, Number value) throws IOException {
        writeLong(writer, value);
    }

    public void writeLong(JsonWriter writer, Number value) throws IOException {
        writer.value(value);
    }

    public Number readLong(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else {
            try {
                // nextString accepts both string and number tokens, so "42" and 42 both give 42L.
                String result = reader.nextString();
                // An empty string would make parseLong throw, so it is mapped to 0 first. "3.0",
                // or "9223372036854775808" beyond long range, becomes a JsonSyntaxException.
                if ("".equals(result)) {
                    return Long.parseLong("0");
                }
                return Long.parseLong(result);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }
}
