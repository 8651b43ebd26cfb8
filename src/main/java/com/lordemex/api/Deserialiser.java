package com.lordemex.api;

import java.io.IOException;
import java.util.List;

/**
 * Interface for classes that create object from string response
 */
public interface Deserialiser<T> {

    /**
     * Get object from string response
     *
     * @param s string response
     * @return Object
     */
    public T get(String s) throws IOException;

    /**
     * Get object from string response
     *
     * @param s string response
     * @return List of Objects
     */
    public List<T> getList(String s) throws IOException;

}
