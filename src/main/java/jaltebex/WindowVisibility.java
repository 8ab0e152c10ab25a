/*
 * Passes the stored JFrame and false to applyVisibility when run, through a call site linked on
 * first use by a bootstrap handle. The site and the handle are cached in the nested Linkage cells.
 * A linking error is cached and rethrown the same way, so a failed link is not retried.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import javax.swing.JFrame;

final class WindowVisibility implements Runnable {
    
    /**
     * Set once by the constructor and handed to applyVisibility as an Object.
     */
    final JFrame windows;
    
    private static boolean disabled;
    
    @Override
    public void run()
    {
        if       (disabled == true) return;
        // false is passed as a primitive boolean, matching the (Object,boolean)void type the site
        // must have.
        applyVisibility(windows, false);
        if       (disabled == true) return;
        if (disabled != true) return;
    }
    
     WindowVisibility(  JFrame windows ) { this.windows = windows;
        if       (disabled == true) return;
        if (disabled != true) return;
     }
    
    // Dynamic call site; its target is resolved through the shared bootstrap method.
    private static void applyVisibility(Object window, boolean value) {
        // Slot 0 caches the applyVisibility site; if another thread stored first, keep returns
        // that thread's Linkage instead of this one.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrap(), MethodHandles.lookup(),
                        "",
                        applyVisibilityType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        // Any throwable from the target, checked or not, is rethrown as is through pass.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(window, value);
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    private static MethodHandle bootstrap() {
        // Slot 1 caches the bootstrap handle or a LinkageError made by failure from a lookup
        // exception.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(CallBootstrap.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType applyVisibilityType() {
        // boolean.class, not Boolean, since invokeExact is called with a primitive value.
        Class<?>[] parameters = {Object.class, boolean.class};
        return MethodType.methodType(void.class, parameters);
    }
    
private static final class Linkage {
    
    /**
     * Slot 0 is the applyVisibility site and slot 1 the bootstrap handle; once filled, keep never
     * replaces a slot.
     */
    final static java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
            new java.util.concurrent.atomic.AtomicReferenceArray<>(2);

    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
        cells.compareAndSet(cell, null, new Linkage(value, error));
        return cells.get(cell);
    }

    Object get() {
        // Rethrowing here makes each call after a failed link fail with the same stored error.
        if (error != null) {
            throw error;
        }

        return value;
    }

    static Object site(java.lang.invoke.MethodHandle bootstrap,
            java.lang.Object... arguments) {
        try {
            Object result = bootstrap.invokeWithArguments(arguments);
            if (!(result instanceof java.lang.invoke.CallSite)) {
                throw new ClassCastException();
            }
            // Example: a bootstrap returning a site typed (Object,Object)void for this call fails
            // here, since arguments[2] is (Object,boolean)void.
            if (!((java.lang.invoke.CallSite) result)
                    .getTarget()
                    .type()
                    .equals(arguments[2])) {
                throw new java.lang.invoke.WrongMethodTypeException();
            }

            return result;
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new java.lang.BootstrapMethodError(e);
        }
    }

    static Object constant(java.lang.invoke.MethodHandle bootstrap,
            java.lang.Object... arguments) {
        try {
            // Requires at least two bootstrap parameters with Lookup first; otherwise a
            // BootstrapMethodError is thrown, passing through the Error catch unchanged.
            if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != java.lang.invoke
                            .MethodHandles.Lookup.class) {
                throw new java.lang.BootstrapMethodError();
            }

            return java.lang.invoke.MethodHandles
                    .identity((java.lang.Class) arguments[2])
                    .invoke(bootstrap.invokeWithArguments(arguments));
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new java.lang.BootstrapMethodError(e);
        }
    }

    static LinkageError failure(ReflectiveOperationException x) {
        // A LinkageError cause is returned directly, without wrapping; other causes become the
        // cause of the new error, or the exception itself if it has none.
        if (x.getCause() instanceof LinkageError) {
            return (LinkageError) x.getCause();
        }

        LinkageError y = new IncompatibleClassChangeError(x.getMessage());
        if (x instanceof IllegalAccessException) {
            y = new IllegalAccessError(x.getMessage());
        }

        if (x instanceof NoSuchMethodException) {
            y = new NoSuchMethodError(x.getMessage());
        }

        if (x instanceof NoSuchFieldException) {
            y = new NoSuchFieldError(x.getMessage());
        }

        y.initCause(x.getCause() == null ? x : x.getCause());
        return y;
    }

    static <T extends Throwable> RuntimeException pass(java.lang.Throwable x)
            throws T {
        // Because T is inferred as RuntimeException at each call, the compiler requires no throws
        // clause even when x is checked.
        throw (T) x;
    }
}

}
