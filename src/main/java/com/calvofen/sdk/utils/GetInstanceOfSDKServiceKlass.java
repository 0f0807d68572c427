/*
 * Function type that returns a service instance for the given AbstractCalvofenService subclass.
 */
package com.calvofen.sdk.utils;

import com.calvofen.sdk.services.AbstractCalvofenService;

public interface GetInstanceOfSDKServiceKlass<TYPE extends AbstractCalvofenService> {
    TYPE apply(Class<TYPE> klass);
}
