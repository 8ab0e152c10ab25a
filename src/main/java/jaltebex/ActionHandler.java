/*
 * Routes a Swing action event to one of two operations on an owner, calling them through lazily
 * linked method-handle call sites. actionPerformed first asks a boolean question about the owner.
 * If the answer is true it calls an int-taking routine with 0; otherwise it calls a void routine
 * with the owner. Each call site is built on first use by a bootstrap method looked up on
 * CallBootstrap. The CallSite, or the LinkageError raised while linking it, is then cached in a
 * per-class AtomicReferenceArray slot that later calls reuse. OwnerActionForwarder uses the same
 * scheme with its own table to forward events to a single owner call.
 */
package jaltebex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Its linkage table has four slots: slot 0 holds the predicate site, slot 1 the bootstrap handle,
 * slot 2 the owner-notification site and slot 3 the finish site.
 */
class ActionHandler implements ActionListener {
    /**
     * Creates the handler.
     */
    ActionHandler(o6Hl owner) {
        this.owner = owner;
    }

    /**
     * The object whose state decides what the handler does.
     */
    final o6Hl owner;

    /**
     * The event object itself is not used. Any error raised while linking, or thrown by a linked
     * target, propagates out of the listener unchecked.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // depending on the owner's state, either finish or let the owner handle it
        if (checkState(owner)) {
            finish(0);
        } else {
            notifyOwner(owner);
        }
    }

    /**
     * Runs the predicate through the (Object)boolean call site in slot 0, linking it on the first
     * call. A link failure is cached, so each later call rethrows that same error instead of
     * trying to link again.
     */
    private static boolean checkState(Object arg0) {
        Linkage cached = Linkage.cells.get(0);
        // Two threads can both see null here and both run the bootstrap. keep's compareAndSet lets
        // only the first result into the slot, and both threads go on using that result.
        if (cached == null) {
            try {
                // The lookup belongs to this class, so the bootstrap sees ActionHandler as its
                // caller. site also checks that the returned target type equals checkStateType().
                cached = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkStateType()), null);
            } catch (LinkageError thrown) {
                // Only LinkageError is cached. site wraps non-Error failures in
                // BootstrapMethodError, which is a LinkageError, but other Errors pass through
                // without being stored.
                cached = Linkage.keep(0, null, thrown);
            }
        }
        try {
            // invokeExact needs the boolean cast and the Object argument to match the linked type
            // exactly; otherwise it throws WrongMethodTypeException.
            return (boolean) ((CallSite) cached.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            // pass rethrows the original Throwable, checked or not, without wrapping it. The throw
            // keyword here only satisfies the compiler.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Immutable record of one link attempt, holding either the linked object or the LinkageError
     * that attempt raised. A null slot in cells means linking has not been tried yet.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells =
            new AtomicReferenceArray<>(4);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a new record only if the slot is still empty, then returns whatever the slot
         * holds. A thread that loses the race therefore drops its own result and uses the
         * winner's.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals arguments[2]. A mismatch raises ClassCastException or
         * WrongMethodTypeException, which the last catch wraps in BootstrapMethodError.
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
         * Converts a reflective lookup failure into a LinkageError. A cause that already is a
         * LinkageError is returned as is. Otherwise IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError.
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
            // The new error's cause is the exception's own cause if it has one, otherwise the
            // exception itself.
            result.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return result;
        }

        /**
         * Throws a Throwable without the compiler requiring it to be declared. Callers get T
         * inferred as RuntimeException, so no throws clause is needed, and the real Throwable
         * escapes unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Finds the static bootstrap method on CallBootstrap, of type (Object,Object,Object)Object,
     * once and caches it in slot 1. Every call site in this class links through this handle.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage cached = Linkage.cells.get(1);
        if (cached == null) {
            try {
                cached = Linkage.keep(1, MethodHandles.lookup().findStatic(CallBootstrap.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException thrown) {
                // Reflective failures are converted first, so the slot stores only LinkageErrors.
                cached = Linkage.keep(1, null, Linkage.failure(thrown));
            } catch (LinkageError thrown) {
                cached = Linkage.keep(1, null, thrown);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * All three parameters are Object because site passes the lookup, the name and the MethodType
     * through invokeWithArguments.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType checkStateType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Links the same way as checkState, but uses slot 2 and type (Object)void.
     */
    private static void notifyOwner(Object arg0) {
        Linkage cached = Linkage.cells.get(2);
        if (cached == null) {
            try {
                cached = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", notifyOwnerType()), null);
            } catch (LinkageError thrown) {
                cached = Linkage.keep(2, null, thrown);
            }
        }
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType notifyOwnerType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses slot 3 and type (int)void. The argument stays a primitive int, so invokeExact matches
     * without boxing.
     */
    private static void finish(int arg0) {
        Linkage cached = Linkage.cells.get(3);
        if (cached == null) {
            try {
                cached = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", finishType()), null);
            } catch (LinkageError thrown) {
                cached = Linkage.keep(3, null, thrown);
            }
        }
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType finishType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(void.class, parameters);
    }
}

/**
 * Passes its owner to a single (Object)void call site on each forwarded event. Its nested Linkage
 * table is separate from ActionHandler's: slot 0 holds the call site and slot 1 the bootstrap
 * handle.
 */
class OwnerActionForwarder implements ActionListener {
    
    /**
     * Private and never assigned in this class, so it keeps its default of false. With false,
     * actionPerformed forwards the owner and the constructor returns early.
     */
    private static boolean assertionsOff;
    
    final o6Hl owner;
    
    OwnerActionForwarder(o6Hl owner) {
        this.owner = owner;
        if (!assertionsOff) {
            return;
        }
        
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        if (!assertionsOff) {
            callActionPerformed(this.owner);
            if (!assertionsOff) {
                return;
            }
        }
        
    }

    /**
     * Links slot 0 with type (Object)void on first use, then invokes it with the given target.
     */
    private static void callActionPerformed(Object target) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Caches the CallBootstrap bootstrap handle in slot 1, storing either the handle or the
     * converted LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CallBootstrap.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    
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
         * Assigned in the static block below. Two slots are enough because this class links one
         * call site plus the bootstrap handle.
         */
        final static AtomicReferenceArray<Linkage> cells;
        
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
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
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
         * Converts a reflective failure to the matching LinkageError subtype in the same way as
         * ActionHandler's version, falling back to IncompatibleClassChangeError.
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
         * Rethrows any Throwable unchecked and unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        static {
            cells = new AtomicReferenceArray<Linkage>(2);
        }
    }
}
