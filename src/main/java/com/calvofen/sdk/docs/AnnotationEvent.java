/*
 * Runtime-retained, class-level annotation that ties an event type to a service, so reflection can
 * read it.
 */
package com.calvofen.sdk.docs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AnnotationEvent {

    AnnotationServiceType service();

}
