/*
 * Checks resources in two nested suites that the Enclosed runner runs as separate classes. The
 * first runs one inflation test per layout file found on disk. The second loads every activity the
 * merged manifest declares. Both start the stub backend in a class-level hook, before the
 * Application reads its host.
 */
package com.quatania.guguxinge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Every layout inflates; every declared activity is a loadable Activity class. */
@RunWith(Enclosed.class)
public class ResourcesTest {

    /** Each layout in src/main/res/layout inflates with an AppCompat theme, into a FrameLayout parent. */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class Layouts {

        /** Before the Application starts, so that it reads the backend's host. */
        @BeforeClass
        public static void startBackend() throws Exception {
            AppDriver.backend();
        }

        /**
         * Builds the parameters from the layout directory, which is resolved against the working
         * directory, so the tests must run from the module root. Sorting fixes the order and the
         * test names between runs. Only ".xml" names are kept, with the four-character suffix cut
         * off, so "main.xml" becomes "main".
         */
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        public static Collection<Object[]> layouts() {
            List<Object[]> names = new ArrayList<>();
            String[] files = new File("src/main/res/layout").list();
            Arrays.sort(files);
            for (String file : files) {
                if (file.endsWith(".xml")) {
                    names.add(new Object[]{file.substring(0, file.length() - 4)});
                }
            }
            return names;
        }

        private final String layout;

        public Layouts(String layout) {
            this.layout = layout;
        }

        @Test
        public void inflates() {
            Context app = RuntimeEnvironment.getApplication();
            Context themed = new ContextThemeWrapper(app, androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            // getIdentifier returns 0 for an unknown name, and the next assertion reports that
            // case with the layout name as its message.
            int id = app.getResources().getIdentifier(layout, "layout", app.getPackageName());
            assertNotEquals(layout, 0, id);
            // Passing the parent with attachToRoot false lets the root's layout parameters be
            // resolved against a FrameLayout without attaching the view to it.
            assertNotNull(LayoutInflater.from(themed).inflate(id, new FrameLayout(themed), false));
        }
    }

    /** Each activity the manifest declares resolves to a loadable Activity class. */
    @RunWith(RobolectricTestRunner.class)
    public static class Activities {

        /** Before the Application starts, so that it reads the backend's host. */
        @BeforeClass
        public static void startBackend() throws Exception {
            AppDriver.backend();
        }

        @Test
        public void declaredActivitiesLoad() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
            // The lower bound keeps the loop from passing vacuously on an empty or short activity
            // list.
            assertTrue(info.activities.length > 100);
            for (ActivityInfo activity : info.activities) {
                // Loading with initialize set to false checks that the class exists and extends
                // Activity, without running its static initializers.
                Class<?> cls = Class.forName(activity.name, false, getClass().getClassLoader());
                assertTrue(activity.name, Activity.class.isAssignableFrom(cls));
            }
        }
    }
}
