/*
 * A Runnable that hands its _6M9i owner to a method reached through a call site linked on first
 * run. The bootstrap handle from CallBootstrap is cached in slot 1 and the resulting site in slot
 * 0 of a two-slot array shared by all instances. A failed link is cached as well and thrown again
 * on each later run.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

class OwnerRunner implements Runnable {

    /**
     * run forwards to the owner only while this flag is false.
     */
    private static boolean assertionsOff;
    
    /**
     * Passed, typed as Object, as the only argument of the linked call.
     */
    final _6M9i owner;
    
    OwnerRunner(_6M9i owner) {
        this.owner = owner;
        if (!assertionsOff) {
            return;
        }
        
    }
    
    @Override
    public void run() {
        if (!assertionsOff) {
            // Whatever the linked target throws, checked or not, leaves run unchanged, because
            // pass throws it again as is.
            callRun(this.owner);
            if (!assertionsOff) {
                return;
            }
        }
        
    }

    private static void callRun(Object target) {
        // Slot 0 holds the (Object)void site. The bootstrap handle must be linked first, and a
        // LinkageError from that step or from building the site is cached here instead.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs exactly the shape given by callType, which Linkage.site has already
        // checked against the target's type.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // failure converts reflective lookup errors, so the slot caches only
                // LinkageErrors.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CallBootstrap.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    
    /**
     * Bootstrap signature (Object, Object, Object)Object, taking the lookup, the name and the
     * requested type.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[3];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        parameters[2] = Object.class;
        return MethodType.methodType(Object.class, parameters);
    }
    
    private static MethodType callType() {
        Class[] parameters = new Class[1];
        parameters[0] = Object.class;
        return MethodType.methodType(void.class, parameters);
    }
    
    /**
     * Lazily linked call sites, keeping either the linked value or the linkage error.
     */
    private static final class Linkage {

        /**
         * Two slots, 0 for the run site and 1 for the bootstrap handle; an entry never changes
         * once it is set.
         */
        final static AtomicReferenceArray<Linkage> cells;
        
        final Object value;
        final LinkageError error;
        
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * The first thread to store a result wins, and every caller gets back that stored entry.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        
        /**
         * A stored error is thrown on every call, so linking is not tried again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * The third argument is the expected MethodType, and the returned CallSite's target must
         * match it exactly.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || !bootstrap.type().parameterType(0).equals(MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Reuses a LinkageError cause if there is one; otherwise it picks IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError by exception type, falling back to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error;
            error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        
        /**
         * Never returns; the RuntimeException return type only lets callers write throw pass(x).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        static {
            cells = new AtomicReferenceArray<Linkage>(2);
        }
    }
}
