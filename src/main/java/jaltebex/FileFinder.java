/*
 * Finds the first file in a directory that a StartsWithFilter accepts, doing the listing through a
 * call site that is linked on first use. getFirstFileStartWith passes path and filter to
 * findFiles. findFiles gets a bootstrap handle, asks it for a CallSite whose target type must be
 * (Object,Object)File[], and caches the site or its linking error in the nested Linkage cells
 * before invoking the target.
 */
package jaltebex;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

public class FileFinder {
    
    private static boolean disabled;
    
/**
 * Returns the first match, or null when nothing matches or disabled is true.
 */
public static File getFirstFileStartWith (File path, String name) {
        if (disabled == true) return null;
        if (disabled == true) return null;
     File[] dirs = findFiles( path , new StartsWithFilter (name) );
     {
        if (disabled == true) return null;
        if (disabled == true) return null;
     }
     {
        if (disabled == true) return null;
        if (disabled == true) return null;
         if ( dirs.length > 0 && disabled != true ) return  dirs [0] ;
         if ( disabled != true ) return null;
     }
     return null;
    }

    // Dynamic call site; its target is resolved through the shared bootstrap method.
    private static File[] findFiles(Object path, Object filter) {
        // Cell 0 keeps the linked site or its error, so a failed link is rethrown by get on each
        // later call rather than retried.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrap(), MethodHandles.lookup(),
                        "",
                        findFilesType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact requires exactly (Object,Object)File[], hence the Object parameters and
            // the File[] cast in the same expression.
            return (File[]) ((CallSite) linked.get()).getTarget().invokeExact(path, filter);
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    private static MethodHandle bootstrap() {
        // Cell 1 caches the static bootstrap handle found on CallBootstrap; lookup exceptions are
        // mapped to a LinkageError by failure before being stored.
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
        // Matches the three values site passes: lookup, name and method type.
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType findFilesType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(File[].class, parameters);
    }

private static final class Linkage {
    
    /**
     * Two slots: 0 for the findFiles call site, 1 for the bootstrap handle.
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
        // compareAndSet fills only an empty slot, so when threads race the first outcome wins and
        // each caller gets that stored Linkage back.
        cells.compareAndSet(cell, null, new Linkage(value, error));
        return cells.get(cell);
    }

    Object get() {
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
            if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != java.lang.invoke
                            .MethodHandles.Lookup.class) {
                throw new java.lang.BootstrapMethodError();
            }

            // invoke on the identity handle for the class in arguments[2] converts the bootstrap
            // result: for int.class an Integer is unboxed and reboxed, while a String ends as a
            // BootstrapMethodError wrapping a ClassCastException.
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
        // The unchecked cast lets x, even a checked exception, leave unwrapped; the
        // RuntimeException return type only lets callers write throw.
        throw (T) x;
    }
}
    
}
