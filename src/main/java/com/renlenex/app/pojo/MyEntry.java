package com.renlenex.app.pojo;

import java.util.AbstractMap;

/**
 * An immutable key and value pair.
 */
public class MyEntry<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {

    public MyEntry(K key, V value) {
        super(key, value);
    }
}
