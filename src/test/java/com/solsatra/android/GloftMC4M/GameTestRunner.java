package com.solsatra.android.GloftMC4M;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric loads every javax.* class outside its sandbox, so the J2ME layer in stubs/
 * (javax.microedition.*), which works on Android classes, would see other copies of them than the
 * game does. This runner has the sandbox load javax.microedition.* too; use it for tests that
 * reach that layer.
 */
public class GameTestRunner extends RobolectricTestRunner {
    /** Each test of the class runs in a sandbox of its own. */
    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
    public @interface FreshSandbox {
    }

    public GameTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        // Keeps this configuration apart from the default one when sandboxes are reused: each test
        // class gets a sandbox of its own, and a test class marked @FreshSandbox one for each of
        // its tests, so the game's statics start anew.
        b.doNotAcquireClass("javax.microedition.NotAClass" + method.getDeclaringClass().getName()
                + (method.getDeclaringClass().isAnnotationPresent(FreshSandbox.class) ? method.getName() : ""));
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
            }
        };
    }
}
