/*
 * Passes Gson JsonElement values through unchanged: writing and reading use Gson's JSON_ELEMENT
 * adapter, and a parsed tree is narrowed to JsonObject, JsonArray or JsonPrimitive when that exact
 * class is requested.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

public class JsonElementConverter extends Converter {
    public static final Converter INSTANCE = new JsonElementConverter();

    @Override
    public <T> void toJson(T entity, JsonWriter writer) throws IOException, JsonParseException {
        TypeAdapters.JSON_ELEMENT.write(writer, (JsonElement)entity);
    }

    @Override
    public <T> T fromJson(Type type, JsonReader reader) throws IOException, JsonParseException {
        // The stream is first read into a complete tree, so both fromJson overloads share one
        // narrowing step.
        return fromJson(type, TypeAdapters.JSON_ELEMENT.read(reader));
    }

    @Override
    public <T> T fromJson(Type type, JsonElement element) throws IOException, JsonParseException {
        if(element.isJsonNull()){
            return null;
        }else if(JsonObject.class == type){
            return (T) element.getAsJsonObject();
        }else if(JsonArray.class == type){
            return (T) element.getAsJsonArray();
        }else if(JsonPrimitive.class == type){
            return (T) element.getAsJsonPrimitive();
        }
        // Any other type, including JsonElement itself, gets the element as it is.
        return (T) element;
    }
}
