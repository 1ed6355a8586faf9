/*
 * Gson TypeAdapter that reads a JSON number or string into an Integer, mapping an empty string to
 * 0 and JSON null to null. It writes any Number back unchanged, and JsonWriter.value writes a null
 * Number as JSON null.
 */
package com.ximalaya.ting.android.number.adapters;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerAdapter extends TypeAdapter<Number> {
    @Override
    public Number read(JsonReader reader) throws IOException {
        return readInteger(reader);
    }

    @Override
    public void write(JsonWriter writer, Number value) throws IOException {
        writeInteger(writer, value);
    }

    public void writeInteger(JsonWriter writer, Number value) throws IOException {
        writer.value(value);
    }

    public Number readInteger(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else {
            try {
                // nextString accepts both string and number tokens, so "12" and 12 both give 12.
                String result = reader.nextString();
                // An empty string would make parseInt throw, so it is mapped to 0 first. "1.5", or
                // "2147483648" beyond int range, fails parseInt and becomes a JsonSyntaxException.
                if ("".equals(result)) {
                    return Integer.parseInt("0");
                }
                return Integer.parseInt(result);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }
}
