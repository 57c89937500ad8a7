package com.solsatra.android.GloftMC4M;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads javax.* classes in its sandbox, so the J2ME runtime's replacements in
 * stubs/javax/microedition would see another android.jar than the game code does. This runner
 * loads them in the sandbox too.
 */
public class GameTestRunner extends RobolectricTestRunner {
    public GameTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new Config(super.createClassLoaderConfig(method));
    }

    private static final class Config extends InstrumentationConfiguration {
        @SuppressWarnings("unchecked")
        Config(InstrumentationConfiguration c) {
            super(c.classNameTranslations(), c.methodsToIntercept(), (List<String>) get(c, "instrumentedPackages"),
                    (Collection<String>) get(c, "instrumentedClasses"), (Collection<String>) get(c, "classesToNotAcquire"),
                    (Collection<String>) get(c, "packagesToNotAcquire"), (Collection<String>) get(c, "classesToNotInstrument"),
                    (Collection<String>) get(c, "packagesToNotInstrument"), (String) get(c, "classesToNotInstrumentRegex"));
        }

        private static Object get(InstrumentationConfiguration c, String name) {
            try {
                Field f = InstrumentationConfiguration.class.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(c);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean shouldAcquire(String name) {
            return (name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")) || super.shouldAcquire(name);
        }
    }
}
