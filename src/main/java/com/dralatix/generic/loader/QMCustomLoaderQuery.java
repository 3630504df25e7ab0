package com.dralatix.generic.loader;

/**
 * Supplies what an {@link ActiveRecordObjectLoader} loads. Called on the loader's background
 * thread.
 */
public interface QMCustomLoaderQuery<T> {

    T getLoaderContents();
}
