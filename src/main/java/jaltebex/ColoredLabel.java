/*
 * A JLabel whose constructor applies Color.WHITE to itself through a lazily linked
 * (Object,Object)void call site, so the colour is set before the constructor returns. The first
 * instance creates that site with a bootstrap method on CallBootstrap. The site, or any
 * LinkageError from linking it, is cached in slot 0 of a private two-slot table, and slot 1 caches
 * the bootstrap handle. Later instances reuse the cached site. After a failed link, every later
 * construction throws the same error.
 */
package jaltebex;

import java.awt.Color;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.JLabel;

public class ColoredLabel extends JLabel {
    public ColoredLabel(String text) {
        super(text);
        // This runs during construction, so a link failure or target exception escapes the
        // constructor and no label is created.
        applyColor(this, Color.WHITE);
    }

    /**
     * Both parameters are typed Object so the call matches colorType exactly, as invokeExact
     * requires.
     */
    private static void applyColor(Object component, Object color) {
        Linkage cached = Linkage.cells.get(0);
        if (cached == null) {
            try {
                cached = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", colorType()), null);
            } catch (LinkageError thrown) {
                cached = Linkage.keep(0, null, thrown);
            }
        }
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(component, color);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches the result of each link attempt: a record holds either the linked object or the
     * LinkageError raised while linking it.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells =
            new AtomicReferenceArray<>(2);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first record stored wins. A thread that loses the compareAndSet gets the winner's
         * record back.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Accepts only a CallSite whose target type equals the requested type in arguments[2]. Any
         * other failure that is not an Error is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error thrown) {
                throw thrown;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error thrown) {
                throw thrown;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective failure into IllegalAccessError, NoSuchMethodError, NoSuchFieldError
         * or IncompatibleClassChangeError, reusing a cause that is already a LinkageError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                result = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(thrown.getMessage());
            }
            result.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return result;
        }

        /**
         * Rethrows any Throwable unchecked; the declared return type only lets callers write
         * throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Finds the (Object,Object,Object)Object bootstrap method on CallBootstrap once and caches it,
     * or its converted failure, in slot 1.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage cached = Linkage.cells.get(1);
        if (cached == null) {
            try {
                cached = Linkage.keep(1, MethodHandles.lookup().findStatic(CallBootstrap.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException thrown) {
                cached = Linkage.keep(1, null, Linkage.failure(thrown));
            } catch (LinkageError thrown) {
                cached = Linkage.keep(1, null, thrown);
            }
        }
        return (MethodHandle) cached.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType colorType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }
}
