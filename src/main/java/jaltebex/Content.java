/*
 * Keeps two string-keyed HashMaps, one for JavaFX Nodes and one for any object, both created in
 * the constructor. The other public methods take keys and values or return a HashMap, but none of
 * them touches the fields directly. Each one hands this and its arguments to a private static
 * helper that invokes a CallSite of matching type. A helper links its site on first use by calling
 * a bootstrap handle looked up on CallBootstrap. It then stores the site, or the LinkageError met
 * while linking, in its own slot of CallSiteCache.cells, so linking is tried once and a failure is
 * rethrown on every later call.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javafx.scene.Node;

/**
 * Every public method copies assertionsOff into a local and tests it twice. As that field stays
 * false, each test passes and the null fallbacks are never reached.
 */
public class Content {
    /**
     * Raw HashMap, so neither keys nor values are type-checked. It is set only in the constructor,
     * and no method here reads it by name.
     */
    private HashMap objects;
    /**
     * Private and never assigned in this class, so it keeps the default false.
     */
    private static boolean assertionsOff;
    /**
     * Set in the constructor; the node methods reach values only through linked call sites.
     */
    private HashMap nodes;

    /**
     * Makes two linked calls in order: cell 2 turns this into a HashMap, then cell 0 takes that
     * map and s. Null keys and missing keys are not handled here; the linked targets decide.
     */
    public Object getObject(final String s) {
        final boolean b;
        if (!(b = assertionsOff) && !b) {
            return getFromObjects(objectsMapForGet(this), s);
        }
        return null;
    }

    /**
     * Cell 4 yields the map, then cell 3 receives map, key and value, and its Object result is
     * dropped. The inner return only ends the method, since nothing follows it.
     */
    public void addObject(final String s, final Object o) {
        final boolean b;
        if (!(b = assertionsOff) && !b) {
            putInObjects(objectsMapForAdd(this), s, o);
            if (!b) {
                return;
            }
        }
    }

    /**
     * Returns the HashMap that the cell 5 call site yields for this.
     */
    public HashMap getNodes() {
        final boolean b;
        if (!(b = assertionsOff) && !b) {
            return nodesMap(this);
        }
        return null;
    }

    /**
     * Cell 7 yields the map and cell 6 looks up s in it. The result is cast to Node, so a stored
     * value of another type fails here with ClassCastException, while null passes the cast.
     */
    public Node getNode(final String s) {
        final boolean b;
        if (!(b = assertionsOff) && !b) {
            return (Node) getFromNodes(nodesMapForGet(this), s);
        }
        return null;
    }

    /**
     * Both maps are set before the constructor returns, nodes first and then objects. Because b is
     * false, every nested test is true and the early return only ends the constructor.
     */
    public Content() {
        final boolean b;
        if (!(b = assertionsOff) && !b) {
            nodes = new HashMap<>();
            if (!b && !b) {
                objects = new HashMap<>();
                if (!b) {
                    return;
                }
            }
        }
    }

    /**
     * Mirrors addObject through cell 9 (map) and cell 8 (store), passing the Node as a plain
     * Object.
     */
    public void addNode(final String s, final Node node) {
        final boolean b;
        if (!(b = assertionsOff) && !b) {
            putInNodes(nodesMapForAdd(this), s, node);
            if (!b) {
                return;
            }
        }
    }

    /**
     * Returns what cell 10 yields. Cells 10 and 5 are separate sites even though both are typed
     * Object to HashMap.
     */
    public HashMap getObjects() {
        final boolean b;
        if (!(b = assertionsOff) && !b) {
            return objectsMap(this);
        }
        return null;
    }

    /**
     * Helper for cell 0. If two threads race to link it, keep stores only the first result and
     * both use it. Any LinkageError, including one thrown by bootstrapHandle, is cached, so
     * linking is never retried.
     */
    private static Object getFromObjects(final Object object0, final Object object1) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        objectFromTwo()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to equal the target type, here
            // (Object,Object)Object. Changing the result cast or the argument types would throw
            // WrongMethodTypeException. A cached error is thrown by get inside this try.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(object0, object1);
        } catch (Throwable throwable) {
            // rethrow lets that error, or anything the target throws, propagate unchanged, checked
            // exceptions included.
            throw CallSiteCache.rethrow(throwable);
        }
    }

    /**
     * Cell 1 holds the single bootstrap handle that all helpers share: a static method of
     * CallBootstrap typed (Object,Object,Object)Object. failure turns reflective exceptions into
     * LinkageErrors, so every lookup failure is cached and thrown by get as a LinkageError, which
     * each helper then caches in its own cell.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(CallBootstrap.class, "", objectFromThree()),
                        null);
            } catch (ReflectiveOperationException error) {
                callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) callSiteCache.get();
    }

    /**
     * Three Objects to Object: the type of the bootstrap handle and of the store sites in cells 3
     * and 8.
     */
    private static MethodType objectFromThree() {
        final Class<?>[] parameterTypes = new Class<?>[3];
        parameterTypes[0] = Object.class;
        parameterTypes[1] = Object.class;
        parameterTypes[2] = Object.class;
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * Two Objects to Object: the type of the lookup sites in cells 0 and 6.
     */
    private static MethodType objectFromTwo() {
        final Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = Object.class;
        parameterTypes[1] = Object.class;
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * Cell 2, used by getObject. The HashMap cast keeps the invokeExact type exact.
     */
    private static HashMap objectsMapForGet(final Object object0) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        mapFromOne()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(object0);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrow(throwable);
        }
    }

    /**
     * One Object to HashMap: the type of the map sites in cells 2, 4, 5, 7, 9 and 10.
     */
    private static MethodType mapFromOne() {
        final Class<?>[] parameterTypes = new Class<?>[1];
        parameterTypes[0] = Object.class;
        return MethodType.methodType(HashMap.class, parameterTypes);
    }

    /**
     * Cell 3, used by addObject. It is typed like the bootstrap handle but linked as its own site.
     */
    private static Object putInObjects(final Object object0, final Object object1, final Object object2) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        objectFromThree()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(object0, object1, object2);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrow(throwable);
        }
    }

    /**
     * Cell 4; typed like cell 2 but linked separately, so its target may differ.
     */
    private static HashMap objectsMapForAdd(final Object object0) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        mapFromOne()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(object0);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrow(throwable);
        }
    }

    private static HashMap nodesMap(final Object object0) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        mapFromOne()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(object0);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrow(throwable);
        }
    }

    /**
     * Cell 6; the caller casts its Object result to Node.
     */
    private static Object getFromNodes(final Object object0, final Object object1) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        objectFromTwo()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(object0, object1);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrow(throwable);
        }
    }

    private static HashMap nodesMapForGet(final Object object0) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        mapFromOne()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(object0);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrow(throwable);
        }
    }

    private static Object putInNodes(final Object object0, final Object object1, final Object object2) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        objectFromThree()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(object0, object1, object2);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrow(throwable);
        }
    }

    private static HashMap nodesMapForAdd(final Object object0) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        mapFromOne()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(object0);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrow(throwable);
        }
    }

    /**
     * Cell 10 is the highest index, which sets the array size used below.
     */
    private static HashMap objectsMap(final Object object0) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        mapFromOne()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(object0);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrow(throwable);
        }
    }

    // Lazily links the dynamic call sites of this class and caches them, or the linkage error, per cell.
    private static final class CallSiteCache {
        /**
         * One slot for each index from 0 to 10. A slot goes from null to an entry once and is
         * never cleared.
         */
        static final AtomicReferenceArray<CallSiteCache> cells;
        /**
         * Holds the CallSite (or, in slot 1, the MethodHandle) when linking worked; otherwise
         * error holds the failure.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty slot, so the first writer wins. Returning cells.get(n)
         * makes every racing caller use that winner rather than its own entry.
         */
        static CallSiteCache keep(final int n, final Object o, final LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteCache(o, linkageError));
            return cells.get(n);
        }

        /**
         * Throws the same cached error object on each call, so its stack trace is always the one
         * from the first failure.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type), where array[2] is the expected MethodType.
         * A result that is not a CallSite, or whose target type differs, throws inside the try.
         * That exception leaves wrapped in BootstrapMethodError, which the helpers catch as a
         * LinkageError.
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
            }
            catch (Error error) {
                // Errors, including LinkageErrors, pass through unwrapped.
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Accepts only a bootstrap with at least two parameters and a Lookup first. Its result
         * goes through the identity handle of the Class in array[2], so a value of the wrong type
         * fails with ClassCastException, wrapped as BootstrapMethodError.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2
                        || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Example: a NoSuchMethodException with no cause becomes a NoSuchMethodError that has the
         * same message and is caused by that exception. A reflective exception of any other kind,
         * with no LinkageError cause, becomes an IncompatibleClassChangeError.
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
            // initCause is allowed here because the error was built from a message only. The
            // original cause is preferred, else the exception itself.
            linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * T is inferred as an unchecked type at each call, so checked throwables pass the
         * compiler, and the cast does not change the object thrown. It never returns; the return
         * type only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            throw (T) t;
        }

        static {
            // Size 11 must exceed the highest cell index, 10. A new helper needs a new index and a
            // larger array.
            cells = new AtomicReferenceArray<CallSiteCache>(11);
        }
    }
}
