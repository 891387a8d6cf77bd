/*
 * Creates a ViewBinding by reflection. It reads the binding class from the first generic argument
 * of the object's direct superclass and calls that class's static inflate method.
 */
package com.fenrozo.smartwatch.app.utils;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;

/**
 * 通过泛型得到View绑定
 */
public class ViewBindingHelper {

    @SuppressWarnings("unchecked")
    public static <VB extends ViewBinding> VB onCreateViewBinding(Object object, LayoutInflater inflater) {
        // Inflates with no parent container and without attaching.
        return onCreateViewBinding(object, inflater, null, false);
    }

    @SuppressWarnings("unchecked")
    public static <VB extends ViewBinding> VB onCreateViewBinding(Object object, LayoutInflater inflater, ViewGroup container, boolean attachToParent) {
        try {
            // The object's class must directly extend a parameterized type whose first argument is
            // a concrete binding class; otherwise a cast throws ClassCastException, which is
            // caught below.
            Class<VB> type = (Class<VB>) ((ParameterizedType) object.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            Method inflate = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            // The receiver is null because inflate is static.
            return (VB) inflate.invoke(null, inflater, container, attachToParent);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassCastException e) {
            e.printStackTrace();
        }
        // Every caught failure returns null, so callers must handle a missing binding.
        return null;
    }
}
