/*
 * Retrofit converter factory whose response converter returns the raw body text when the declared
 * type is String, and otherwise parses the text into that type with one shared Gson.
 */
package com.teltalio.pay.rxjava;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 应答转换：String 类型原样返回，其余类型由 gson 解析
 */
public class JhGsonConvertFactory extends Converter.Factory {
    private final Gson gson = new Gson();

    public static JhGsonConvertFactory create() {
        return new JhGsonConvertFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws java.io.IOException {
                try {
                    // string() reads the whole body, and the finally block closes it even when
                    // Gson throws on malformed JSON.
                    String body = value.string();
                    return type == String.class ? body : gson.fromJson(body, type);
                } finally {
                    value.close();
                }
            }
        };
    }
}
