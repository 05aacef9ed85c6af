package com.meituan.android.turbo.converter;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

/** Writes values of one kind as JSON and reads them back, from a stream or from a parsed tree. */
public abstract class Converter {
    public abstract <T> void toJson(T entity, JsonWriter writer) throws IOException, JsonParseException;

    public abstract <T> T fromJson(Type type, JsonReader reader) throws IOException, JsonParseException;

    public abstract <T> T fromJson(Type type, JsonElement element) throws IOException, JsonParseException;
}
