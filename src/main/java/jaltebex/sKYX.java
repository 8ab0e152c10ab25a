/*
 * Runs one UI step for a ModelLoadTask: it gets a JLabel from the task's owner, then passes that
 * label and a string argument to a two-argument call that returns nothing. Both calls go through
 * call sites that are linked the first time they are used. Linking first gets a static method
 * handle from CallBootstrap, cached in cell 1, and invokes it with a lookup, a name and the
 * expected method type. The resulting CallSite, or the LinkageError raised while linking, is
 * cached in cell 2 for the label lookup and in cell 0 for the two-argument call, so a failed link
 * fails the same way on every later run.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.JLabel;

class sKYX implements Runnable {
    /**
     * The task whose owner supplies the label in run.
     */
    final ModelLoadTask outer;
    /**
     * Never assigned in this class, so it stays false and run always makes both calls.
     */
    private static boolean assertionsOff;

    @Override
    public void run() {
        boolean z = assertionsOff;
        if (!z && !z) {
            // Java evaluates the arguments first, so cell 2 is linked before cell 0 on the first
            // run.
            setLabelText(labelOf(this.outer.owner), "");
            if (!z && !z) {
                return;
            }
        }
    }

    sKYX(ModelLoadTask outer) {
        boolean z = assertionsOff;
        this.outer = outer;
        if (!z) {
            return;
        }
    }

    private static void setLabelText(final Object object0, final Object object1) {
        // Cell 0 holds the call site typed (Object,Object)void.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // If two threads link at once, keep stores only the first result, and both threads
                // use that stored one.
                linked = CallSiteCache.keep(0,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        voidFromTwo()), null);
            } catch (LinkageError error) {
                // The error is stored, so later calls rethrow it instead of trying to link again.
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object0, object1);
        } catch (Throwable throwable) {
            // Checked exceptions from the target escape unwrapped; the return type only lets this
            // line use throw.
            throw CallSiteCache.rethrow(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Both call sites reuse this one cached bootstrap handle.
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(CallBootstrap.class, "", objectFromThree()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into LinkageErrors so they can be cached
                // like the others.
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    private static MethodType objectFromThree() {
        // The bootstrap type is (Object,Object,Object)Object, matching the lookup, name and type
        // passed to site.
        final Class<?>[] parameterArray = new Class<?>[3];
        parameterArray[0] = Object.class;
        parameterArray[1] = Object.class;
        parameterArray[2] = Object.class;
        return MethodType.methodType(Object.class, parameterArray);
    }

    private static MethodType voidFromTwo() {
        final Class<?>[] parameterArray = new Class<?>[2];
        parameterArray[0] = Object.class;
        parameterArray[1] = Object.class;
        return MethodType.methodType(Void.TYPE, parameterArray);
    }

    private static JLabel labelOf(final Object object0) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        labelFromOne()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            // invokeExact needs the target to be exactly (Object)JLabel, which site checked while
            // linking.
            return (JLabel) ((CallSite) linked.get()).getTarget().invokeExact(object0);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrow(throwable);
        }
    }

    private static MethodType labelFromOne() {
        final Class<?>[] parameterArray = new Class<?>[1];
        parameterArray[0] = Object.class;
        return MethodType.methodType(JLabel.class, parameterArray);
    }

    // Lazily links the dynamic call sites of this class and caches them, or the linkage error, per cell.
    private static final class CallSiteCache {
        /**
         * Three cells: 0 and 2 hold the call sites, and 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells;
        final Object value;
        final LinkageError error;

        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty cell, and the method returns whatever the cell
         * holds afterwards.
         */
        static CallSiteCache keep(final int n, final Object o, final LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteCache(o, linkageError));
            return cells.get(n);
        }

        /**
         * A cached failure is rethrown on every call, so it never returns a value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * array[2] is the expected type; for labelOf it is (Object)JLabel, and a site whose target
         * has any other type is rejected.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2
                        || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A cause that is already a LinkageError is reused as is. Otherwise the default is
         * IncompatibleClassChangeError, and later checks override it: a NoSuchMethodException
         * without a cause becomes a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * The unchecked cast lets a checked Throwable leave without being declared; the method
         * always throws.
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
            throw (T) throwable;
        }

        static {
            // The size 3 covers indices 0 to 2, the cells used above.
            cells = new AtomicReferenceArray<CallSiteCache>(3);
        }
    }
}
