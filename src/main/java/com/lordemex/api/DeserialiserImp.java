/*
 * Reads JSON text into objects of type T, or into an ArrayList of T, through a Jackson
 * ObjectMapper. The target class is the raw type of the injected Guice TypeLiteral.
 */
package com.lordemex.api;

import com.google.inject.TypeLiteral;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class DeserialiserImp<T> implements Deserialiser<T> {

    private ObjectMapper objectMapper = new ObjectMapper();
    private final Class<T> klass;

    @Inject
    public DeserialiserImp(TypeLiteral<T> typeLiteral) {
        klass = (Class<T>) typeLiteral.getRawType();
    }

    @Override
    public T get(String json) throws IOException {
        return objectMapper.readValue(json,klass);
    }

    @Override
    public List<T> getList(String json) throws IOException {
        // The collection type makes each element of a JSON array a klass instance, not a generic
        // map.
        return objectMapper.readValue(json, TypeFactory.collectionType(ArrayList.class, klass));
    }
}
