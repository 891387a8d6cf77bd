/*
 * Walks every file under src/main/res/layout in name order, finds its R.layout id by reflection
 * and derives a binding class name from the file name. When no class of that name loads, the
 * layout is only inflated. Otherwise bind() builds the binding, and every public instance field
 * must then hold a view. Both paths run wordless() over the inflated tree. Every problem,
 * including a thrown error reduced to its deepest cause, goes into one list, so a single run
 * reports all broken layouts at once.
 */
package com.fenrozo.smartwatch.app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.test.core.app.ApplicationProvider;

import com.fenrozo.smartwatch.app.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every layout of the app inflates with the app's theme, and the binding class of each layout finds
 * every view it holds, in the type it declares: a view binding through its inflate(), a data
 * binding through its Impl on the inflated layout (the root tag and the binding_N tags as the Impl
 * reads them). A layout that no binding class holds inflates through LayoutInflater. Every button shown shows a word.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutBindingsTest {

    /**
     * Turns a snake_case layout name into a class name in this test's package, e.g.
     * "activity_main" gives ActivityMainBinding. Each part has its first char upper-cased, so an
     * empty part from a doubled underscore throws in charAt(0), and the caller records that as a
     * fault.
     */
    private static String bindingClassOf(String layout) {
        StringBuilder b = new StringBuilder(LayoutBindingsTest.class.getPackage().getName()).append('.');
        for (String part : layout.split("_")) {
            b.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return b.append("Binding").toString();
    }

    /**
     * View bindings are built through their static inflate(LayoutInflater). Data bindings are
     * built through their Impl subclass, so the root tag can be checked before the Impl reads it.
     */
    private static Object bind(Class<?> binding, LayoutInflater inflater, int layoutId) throws Exception {
        if (!ViewDataBinding.class.isAssignableFrom(binding)) {
            return binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
        }
        // The FrameLayout parent supplies layout params, and attachToRoot is false, so the view is
        // not added to it.
        View root = inflater.inflate(layoutId, new FrameLayout(inflater.getContext()), false);
        // For a layout file named foo_bar, the root must carry the tag "layout/foo_bar_0".
        assertEquals("layout/" + root.getResources().getResourceEntryName(layoutId) + "_0", root.getTag());
        return Class.forName(binding.getName() + "Impl")
                .getConstructor(DataBindingComponent.class, View.class)
                .newInstance(null, root);
    }

    /** A shown button with no word: a fault. */
    private static void wordless(String layout, View v, List<String> faults) {
        // The return comes before the recursion, so hidden or gone views are skipped together with
        // their whole subtrees.
        if (v.getVisibility() != View.VISIBLE) return;
        // CompoundButton subclasses are excluded, so check boxes, switches and radio buttons may
        // have no text; only plain buttons are checked.
        if (v instanceof Button && !(v instanceof CompoundButton) && ((Button) v).getText().length() == 0) {
            // A view without an id is reported generically, since getResourceEntryName cannot
            // resolve NO_ID.
            faults.add(layout + ": no word on " + (v.getId() == View.NO_ID ? "a button" : v.getResources().getResourceEntryName(v.getId())));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wordless(layout, ((ViewGroup) v).getChildAt(i), faults);
        }
    }

    @Test
    public void everyLayoutInflatesAndItsBindingFindsItsViews() throws Exception {
        // The ContextThemeWrapper with AppTheme lets theme attributes used in the layouts resolve
        // during inflation.
        Context context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The path is relative, so this assumes the module directory is the working directory;
        // list() returns null when the folder is absent, and then Arrays.sort throws.
        String[] files = new File("src/main/res/layout").list();
        // Sorting keeps the order of the fault list the same from run to run.
        Arrays.sort(files);
        List<String> faults = new ArrayList<>();
        for (String file : files) {
            // Assumes every file name ends in ".xml" and strips those four characters.
            String layout = file.substring(0, file.length() - ".xml".length());
            try {
                // A file with no matching R.layout field throws NoSuchFieldException here, and the
                // catch below records it as a fault.
                int layoutId = R.layout.class.getField(layout).getInt(null);
                Class<?> binding;
                try {
                    binding = Class.forName(bindingClassOf(layout));
                } catch (ClassNotFoundException e) {
                    // With no binding class, inflation and the button check are the only checks.
                    wordless(layout, inflater.inflate(layoutId, new FrameLayout(context), false), faults);
                    continue;
                }
                Object bound = bind(binding, inflater, layoutId);
                wordless(layout, (View) binding.getMethod("getRoot").invoke(bound), faults);
                // getFields() returns public fields only. Each non-static one is a view the
                // binding declares, and null means the layout gave it nothing.
                for (Field f : binding.getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && f.get(bound) == null) {
                        faults.add(layout + ": no view for " + f.getName());
                    }
                }
            } catch (Throwable t) {
                // Reflective calls wrap failures in InvocationTargetException, and inflation
                // errors chain further, so the innermost cause names the real problem.
                Throwable cause = t;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                faults.add(layout + ": " + cause);
            }
        }
        // Comparing against "" makes a failure message list every fault, one per line.
        assertEquals("", String.join("\n", faults));
        // Stops an empty or wrong directory from passing vacuously: more than 150 layouts must
        // have been checked.
        assertTrue(files.length > 150);
    }
}
