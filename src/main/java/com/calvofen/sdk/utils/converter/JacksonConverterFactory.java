/*
 * Connects a Jackson ObjectMapper to Retrofit in both directions. For each declared type Retrofit
 * asks about, a reader or writer is built once from the mapper's type factory, so a generic type
 * such as List<Foo> keeps its element type, and the returned converter reuses it on every call.
 * Responses are parsed from the body's character stream, and requests are serialized to bytes sent
 * as JSON.
 */
package com.calvofen.sdk.utils.converter;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter writing request bodies and reading response bodies as JSON through the given
 * Jackson mapper.
 */
public final class JacksonConverterFactory extends Converter.Factory {

    /**
     * This Content-Type goes with every request body, and writeValueAsBytes produces UTF-8,
     * matching the declared charset.
     */
    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    @NonNull
    private final ObjectMapper mapper;

    private JacksonConverterFactory(@NonNull ObjectMapper mapper) {
        this.mapper = mapper;
    }

    @NonNull
    public static JacksonConverterFactory create() {
        // This is a mapper with Jackson's defaults, so for example an unknown JSON property fails
        // the read.
        return create(new ObjectMapper());
    }

    @NonNull
    public static JacksonConverterFactory create(@NonNull ObjectMapper mapper) {
        return new JacksonConverterFactory(mapper);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        ObjectReader reader = mapper.readerFor(javaType);
        return (Converter<ResponseBody, Object>) value -> {
            try {
                return reader.readValue(value.charStream());
            } finally {
                // The body is closed even when parsing throws, which releases the HTTP response.
                value.close();
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        ObjectWriter writer = mapper.writerFor(javaType);
        return (Converter<Object, RequestBody>) value -> RequestBody.create(MEDIA_TYPE, writer.writeValueAsBytes(value));
    }
}
