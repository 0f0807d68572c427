/*
 * Runtime-retained, class-level annotation for documented model types. None of its three elements
 * has a default, so each one must be given.
 */
package com.calvofen.sdk.docs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AnnotationModel {

    String metaTitle();

    String description();

    AnnotationServiceType service();

}
