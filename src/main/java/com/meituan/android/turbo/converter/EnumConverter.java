/*
 * Converts enum values to and from JSON strings that hold the constant's name, for both streaming
 * readers and parsed Gson trees, with JSON null mapping to Java null and back.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.TypeHelper;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

public final class EnumConverter extends Converter {
    public static final Converter INSTANCE = new EnumConverter();

    @Override
    public <T> void toJson(T entity, JsonWriter writer) throws IOException {
        if (entity == null) {
            writer.nullValue();
        } else {
            writer.value(((Enum)entity).name());
        }
    }

    @Override
    public <T> T fromJson(Type type, JsonReader reader) throws IOException {
        // The null token is consumed so the reader moves past it.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else {
            // Enum.valueOf throws IllegalArgumentException when the string names no constant of
            // the raw type, for example "red" read for a constant named RED.
            return (T)Enum.valueOf(TypeHelper.getRawType(type), reader.nextString());
        }
    }

    @Override
    public <T> T fromJson(Type type, JsonElement jsonElement) throws IOException, JsonParseException {
        if (jsonElement.isJsonNull()) {
            return null;
        } else {
            return (T)Enum.valueOf(TypeHelper.getRawType(type), jsonElement.getAsString());
        }
    }
}
