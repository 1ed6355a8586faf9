/*
 * Gson TypeAdapter that reads a JSON number or string into a Float, mapping an empty string to 0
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

public class FloatAdapter extends TypeAdapter<Number> {
    @Override
    public Number read(JsonReader reader) throws IOException {
        return readFloat(reader);
    }

    @Override
    public void write(JsonWriter writer, Number value) throws IOException {
        writeFloat(writer, value);
    }

    public void writeFloat(JsonWriter writer, Number value) throws IOException {
        writer.value(value);
    }

    public Number readFloat(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else {
            try {
                // nextString accepts both string and number tokens, so "2.5" and 2.5 both read as
                // 2.5f.
                String result = reader.nextString();
                // An empty string would make parseFloat throw, so it is mapped to 0 first. Other
                // text parseFloat rejects, such as "abc", becomes a JsonSyntaxException.
                if ("".equals(result)) {
                    return Float.parseFloat("0");
                }
                return Float.parseFloat(result);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }
}
