package com.calvofen.sdk.utils.converter;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter writing an enum given as a path or query value as its wire name: the
 * JsonProperty value of the constant when it has one, its name otherwise.
 */
public class EnumConverterFactory extends Converter.Factory {

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type instanceof Class && ((Class<?>) type).isEnum()) {
            return (Converter<Enum<?>, String>) EnumConverterFactory::wireName;
        }
        // Null lets Retrofit try the next factory, so non-enum values keep their default string
        // form.
        return null;
    }

    private static String wireName(Enum<?> value) {
        try {
            // The constant is looked up as a public field by its name, so the annotation read is
            // the constant's own.
            JsonProperty property = value.getDeclaringClass().getField(value.name()).getAnnotation(JsonProperty.class);
            // An empty JsonProperty value falls back to the constant's name, as Jackson does.
            if (null != property && !property.value().isEmpty()) return property.value();
        } catch (NoSuchFieldException e) {
            // an enum constant is always a field of its class
        }
        return value.name();
    }
}
