package com.dalviria.easyandroid.bind;

import android.app.Activity;
import android.view.View;

import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.bind.annotation.event.OnClick;
import com.dalviria.easyandroid.common.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the {@link Bind} fields of an object and sets its {@link OnClick} methods as click
 * listeners, from the views of an activity or under a view. Fields and methods of the object's
 * class and its superclasses are taken. An id that is not found under the given view is skipped,
 * so a field bound earlier (for example from the activity, then from a header view) keeps its
 * view.
 */
public class ViewInjector {

    public static void inject(Activity activity) {
        // Searches the whole decor view, so views of the window outside the content view are found
        // too.
        injectView(activity, activity.getWindow().getDecorView());
    }

    public static void injectView(final Object target, View view) {
        // Stops at Object; fields and methods of every superclass are handled as well as the
        // class's own.
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                Bind bind = field.getAnnotation(Bind.class);
                if (bind == null) {
                    continue;
                }
                View child = view.findViewById(bind.value());
                if (child == null) {
                    continue;
                }
                try {
                    // Needed for private fields.
                    field.setAccessible(true);
                    // A view that does not fit the field's type makes set throw
                    // IllegalArgumentException, which is not caught here.
                    field.set(target, child);
                } catch (IllegalAccessException e) {
                    LogUtils.error(e, field.getName());
                }
            }
            for (final Method method : clazz.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                View child = view.findViewById(onClick.value());
                if (child == null) {
                    continue;
                }
                // Needed for private methods.
                method.setAccessible(true);
                // A later injection for the same id replaces this listener.
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The method must take exactly one View; any other signature throws
                            // IllegalArgumentException on click.
                            method.invoke(target, v);
                        } catch (IllegalAccessException e) {
                            LogUtils.error(e, method.getName());
                        } catch (InvocationTargetException e) {
                            // The method's own exception is rethrown as it is when unchecked, else
                            // wrapped, so a crash shows the real cause.
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                            throw new RuntimeException(cause);
                        }
                    }
                });
            }
        }
    }
}
