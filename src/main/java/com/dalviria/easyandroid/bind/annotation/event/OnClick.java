package com.dalviria.easyandroid.bind.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking the clicked View that {@link com.dalviria.easyandroid.bind.ViewInjector}
 * sets as the click listener of the view of this id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    /**
     * A view id; the method gets the clicked view as its only argument.
     */
    int value();
}
