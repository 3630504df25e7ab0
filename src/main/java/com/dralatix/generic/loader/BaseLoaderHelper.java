package com.dralatix.generic.loader;

/**
 * Knows how to measure the loaded object, so the loader can tell an empty result from a full one.
 */
public interface BaseLoaderHelper<T> {

    int getSize(T object);
}
