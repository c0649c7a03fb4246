package com.dalviria.easyandroid.bind.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field that {@link com.dalviria.easyandroid.bind.ViewInjector} fills with the view
 * of this id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Bind {
    /**
     * A view id; RUNTIME retention lets ViewInjector read it by reflection.
     */
    int value();
}
