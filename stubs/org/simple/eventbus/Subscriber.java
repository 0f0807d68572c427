// Stand-in for AndroidEventBus (org.simple.eventbus), which no registry serves: written from the app's callers.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-parameter method of a registered object as receiving the events posted with its tag
 * whose type fits the parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {

    String tag() default "";

    ThreadMode mode() default ThreadMode.MAIN;
}
