/*
 * Turns a Call into the return type of an interface method. A Factory is asked once per return
 * type and answers null to decline, and its static helpers take reflected generic types apart.
 */
package com.sankuai.meituan.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

public interface CallAdapter<R, T> {
    /** The type the response body is converted to. */
    Type responseType();

    T adapt(Call<R> call);

    abstract class Factory {
        /** An adapter for a method returning {@code returnType}, or null when this factory can't. */
        public abstract CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit);

        /**
         * Returns the type argument at index. For a wildcard such as ? extends Foo it returns the
         * first upper bound, so List<? extends Foo> with index 0 gives Foo. An index out of range
         * throws ArrayIndexOutOfBoundsException.
         */
        protected static Type getParameterUpperBound(int index, ParameterizedType type) {
            Type paramType = type.getActualTypeArguments()[index];
            if (paramType instanceof WildcardType) {
                return ((WildcardType) paramType).getUpperBounds()[0];
            }
            return paramType;
        }

        /**
         * Reduces a reflected type to a class: List<String> gives List, and a generic array T[]
         * gives Object[] through an empty array instance. A type variable gives Object, a wildcard
         * resolves through its first upper bound, and any other Type implementation throws.
         */
        protected static Class<?> getRawType(Type type) {
            if (type instanceof Class<?>) {
                return (Class<?>) type;
            }
            if (type instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) type).getRawType();
            }
            if (type instanceof GenericArrayType) {
                Type component = ((GenericArrayType) type).getGenericComponentType();
                return java.lang.reflect.Array.newInstance(getRawType(component), 0).getClass();
            }
            if (type instanceof TypeVariable) {
                return Object.class;
            }
            if (type instanceof WildcardType) {
                return getRawType(((WildcardType) type).getUpperBounds()[0]);
            }
            throw new IllegalArgumentException("Unexpected type: " + type);
        }
    }
}
