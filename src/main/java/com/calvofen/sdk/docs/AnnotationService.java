/*
 * Runtime-retained, class-level annotation that holds a service's documentation metadata. Order is
 * the only element with a default, 999; every other element must be given.
 */
package com.calvofen.sdk.docs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AnnotationService {

    String path();

    String file();

    AnnotationServiceType service();

    String metaTitle();

    String description();

    String[] tags();

    String[] model_tags();

    int order() default 999;

}
