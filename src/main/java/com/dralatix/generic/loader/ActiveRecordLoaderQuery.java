package com.dralatix.generic.loader;

/**
 * A loader that runs its query and returns the result.
 */
public interface ActiveRecordLoaderQuery<T> {

    T query();
}
