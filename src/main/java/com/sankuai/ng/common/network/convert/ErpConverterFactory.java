/*
 * Picks the body converter for each Retrofit call, choosing between Gson JSON and Thrift compact
 * binary. For responses, an explicit json ResponseFormat wins; otherwise a Thrift struct type, a
 * RestThriftResponse type or a generic type whose first argument is a Thrift struct selects one of
 * the two Thrift response converters, and anything else goes to Gson. For requests, a Thrift
 * struct parameter or a thrift RequestFormat on the method selects the Thrift serializer, and
 * everything else is written as JSON. The one Gson instance held here is passed to every JSON
 * converter the factory builds.
 */
package com.sankuai.ng.common.network.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.sankuai.ng.retrofit2.Converter;
import com.sankuai.ng.retrofit2.RequestBody;
import com.sankuai.ng.retrofit2.ResponseBody;
import com.sankuai.ng.retrofit2.Retrofit;
import com.sankuai.ng.retrofit2.converter.json.GsonResponseBodyConverter;
import com.sankuai.ng.retrofit2.http.RequestFormat;
import com.sankuai.ng.retrofit2.http.ResponseFormat;
import com.sankuai.sjst.local.server.http.response.thrift.RestThriftResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.thrift.TBase;

/**
 * Converter工厂，按注解和类型选择Gson或Thrift转换
 */
public final class ErpConverterFactory extends Converter.Factory {
    /**
     * Create an instance using a default {@link Gson} for conversion.
     */
    public static ErpConverterFactory create() {
        // Uses a Gson with default settings, so no custom type adapters are registered.
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static ErpConverterFactory create(Gson gson) {
        return new ErpConverterFactory(gson);
    }

    /**
     * Shared by every JSON converter this factory creates, for both requests and responses.
     */
    private final Gson gson;

    private ErpConverterFactory(Gson gson) {
        // Rejecting null here means the later getAdapter calls never have to check for it.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
            Retrofit retrofit) {
        ResponseFormat responseFormat = null;
        // Only the first ResponseFormat found counts; any later ones are ignored.
        for (Annotation annotation : annotations) {
            if (annotation instanceof ResponseFormat) {
                responseFormat = (ResponseFormat) annotation;
                break;
            }
        }
        // Checked before any Thrift test, so a method marked json is parsed by Gson even when its
        // return type is a Thrift struct.
        if (responseFormat != null && "json".equalsIgnoreCase(responseFormat.value())) {
            TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return new GsonResponseBodyConverter<>(gson, adapter);
        }
        // A return type that is itself a Thrift class is passed to the converter as the payload
        // class to deserialize.
        if (type instanceof Class && TBase.class.isAssignableFrom((Class<?>) type)) {
            return new ErpThriftResponseBodyConverter<>((Class<? extends TBase>) type);
        }

        if (type instanceof ParameterizedType) {
            ParameterizedType responseType = (ParameterizedType) type;
            Type[] rawTypes = responseType.getActualTypeArguments();
            // Matches when the raw type is RestThriftResponse or one of its supertypes; for
            // example, RestThriftResponse<OrderTO> deserializes with payload class OrderTO, its
            // first type argument.
            if (((Class<?>) responseType.getRawType()).isAssignableFrom(RestThriftResponse.class)) {
                return new ErpThriftResponseBodyConverter<>((Class<? extends TBase>) rawTypes[0]);
            }

            // Any other generic type whose first argument is a Thrift class, such as
            // ApiResponse<OrderTO>, gets the converter that unwraps the status into an
            // ApiResponse.
            if (rawTypes[0] instanceof Class && TBase.class.isAssignableFrom((Class<?>) rawTypes[0])) {
                return new ErpThriftApiResponseBodyConverter<>((Class<? extends TBase>) rawTypes[0]);
            }
        }
        // Every case not matched above falls back to JSON with an adapter for the full declared
        // type.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ErpGsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        RequestFormat requestFormat = null;
        // RequestFormat is read from the method's annotations, not from the parameter's
        // annotations.
        for (Annotation methodAnnotation : methodAnnotations) {
            if (methodAnnotation instanceof RequestFormat) {
                requestFormat = (RequestFormat) methodAnnotation;
                break;
            }
        }
        // Either condition is enough to choose Thrift; a RequestFormat other than thrift is never
        // checked, so it does not force JSON for a Thrift struct parameter.
        if ((type instanceof Class && TBase.class.isAssignableFrom((Class<?>) type))
                || (requestFormat != null && "thrift".equalsIgnoreCase(requestFormat.value()))) {
            return new ErpThriftRequestBodyConverter<>();
        }
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ErpGsonRequestBodyConverter<>(gson, adapter);
    }
}
