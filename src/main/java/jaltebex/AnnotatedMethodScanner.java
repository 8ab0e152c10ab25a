/*
 * Finds one annotated method on a class and records both a fresh instance and that method in
 * holder maps, with each step done through a lazily linked dynamic call site. run gets a class
 * from the holder itself and builds an instance through a constructor looked up with a null
 * argument-type array. It stores that instance under the empty key, then walks the declared
 * methods and checks the first one carrying xA4e before storing it under the empty key too. Each
 * helper links a CallSite once through the static bootstrap method on CallBootstrap and calls its
 * target with invokeExact. The nested Linkage class holds the fourteen shared cells, keeps the
 * first result or LinkageError for each cell, and lets exceptions from call targets pass through
 * unwrapped.
 */
package jaltebex;

import java.lang.annotation.Annotation;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * The constructor passes all five arguments to AttributeHolder unchanged; run then reaches the
 * class and both maps only through helpers called with this.
 */
public class AnnotatedMethodScanner extends AttributeHolder {

    public AnnotatedMethodScanner(HashMap holderMap, Object lookup, String pathName, ClassLoader loader, Object[] args) {
        super(holderMap, lookup, pathName, loader, args);
    }

    /**
     * Every failed check throws an Exception with an empty message, so the cases differ only by
     * stack trace. The instance is stored before the methods are scanned, so it stays in the map
     * even when no valid method is found.
     */
    @Override
    public void run() throws Exception {
        /*
         * Looks for the first method of the class annotated with @xA4e. That method:
         * 1. must have exactly the public modifier and no other,
         * 2. must take r5mk as its first parameter,
         * 3. must return xoI9.
         * The method is stored in the holder map; if no annotated method exists, an exception is thrown.
         */
        Class classOfMethod = (Class) classOf(this);
        // Only NoSuchMethodException is wrapped here; other exceptions and errors from the helpers
        // leave run unchanged.
        try {
            // Default constructor.
            Constructor defaultCons = getConstructor(classOfMethod, null);
            // Create an instance.
            Object initInstance = invokeNewInstance(defaultCons, null);
            // Map the instance to the '' key and add it to the holder map.
            putEntry(mapOf(this), "", initInstance);
            // Gather the methods of the class.
            Method[] methods = declaredMethods(classOfMethod);
            // Only the first annotated entry of the returned array is checked: if it fails a
            // check, run throws instead of trying any later annotated method.
            for (int i = 0, length = methods.length; i < length; i++) {
                Method method = methods[i];
                // The @xA4e annotation of the current method, if any.
                Annotation annotation = annotationOf(method, xA4e.class);
                // A null result from annotationOf counts as not annotated, and the loop moves on.
                if (annotation == null)
                    continue;
                // The method must be public and have no other modifier.
                if (modifiersOf(method) != Modifier.PUBLIC)
                    throw new Exception("");
                // The first parameter must be of type r5mk.
                Parameter[] params = parametersOf(method);
                // The length test comes first, so a method with no parameters throws the intended
                // exception rather than ArrayIndexOutOfBoundsException. The modifier test above
                // compares with == against Modifier.PUBLIC (1), so public static (9) or public
                // final (17) also fails. The == on classes accepts r5mk itself, not a subtype.
                if (params.length == 0 || parameterType(params[0]) != r5mk.class)
                    throw new Exception("");
                // Return type of the method.
                if (returnType(method) != xoI9.class)
                    throw new Exception("");
                // Map the method instance to the '' key and add it to the holder map.
                putMethodEntry(holderMap(this), "", method);
                // This is the only normal exit; leaving the loop means no annotated method was
                // found.
                return;
            }
            // Also reached when the array of declared methods is empty.
            throw new Exception("");
        } catch (NoSuchMethodException nsme) {
            // The lookup failure is kept as the cause, so it still shows in the stack trace.
            throw new Exception("", nsme);
        }
    }

    /**
     * Every helper below follows this pattern. It reads its own cell, here cell 0. If the cell is
     * empty, it links a call site through the shared bootstrap with the empty name and type
     * (Object)Object. It then stores either that site or the LinkageError raised while linking.
     */
    private static Object classOf(Object argument0) {
        final int index = 0;
        Linkage linkage = Linkage.cells.get(index);
        // A null cell means not yet linked. A cell holding an error is not null, so a failed link
        // is never retried, and each later call rethrows that same error from get().
        if (linkage == null) {
            try {
                linkage = Linkage.keep(index,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        methodTypeObject1()), null);
            } catch (LinkageError failure) {
                // This also catches a LinkageError rethrown by bootstrapHandle(), so a failure to
                // find the bootstrap method gets recorded in this cell as well.
                linkage = Linkage.keep(index, null, failure);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly. The (Object)
            // result cast and the Object argument give (Object)Object, which Linkage.site already
            // checked against the target.
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(argument0);
        } catch (Throwable e) {
            // Any throwable from the target, checked or not, leaves unchanged through pass. The
            // throw keyword only satisfies the compiler, since pass never returns.
            throw Linkage.pass(e);
        }
    }

    /**
     * Resolves the static method with the empty name and type (Object,Object,Object)Object on
     * CallBootstrap and caches it in cell 1. Every helper's site is built from this handle.
     */
    private static MethodHandle bootstrapHandle() {
        final int index = 1;
        Linkage linkage = Linkage.cells.get(index);
        if (linkage == null) {
            try {
                return (MethodHandle) Linkage.keep(index,
                        MethodHandles.lookup().findStatic(CallBootstrap.class, "", methodTypeObject3()), null).get();
            } catch (ReflectiveOperationException exception) {
                // failure() turns a reflective lookup exception into the matching LinkageError,
                // which is cached. get() on the new Linkage then throws it at once, so callers see
                // it like any other link failure.
                return (MethodHandle) Linkage.keep(index, null, Linkage.failure(exception)).get();
            } catch (LinkageError error) {
                return (MethodHandle) Linkage.keep(index, null, error).get();
            }
        }
        // Later calls return the cached handle or rethrow the cached error.
        return (MethodHandle) linkage.get();
    }

    /**
     * This type serves both to find the bootstrap method and as the site type for the two
     * map-entry helpers.
     */
    private static MethodType methodTypeObject3() {
        Class[] argumentTypes = new Class[]{Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, argumentTypes);
    }

    /**
     * This is the site type for classOf.
     */
    private static MethodType methodTypeObject1() {
        Class[] argumentTypes = new Class[]{Object.class};
        return MethodType.methodType(Object.class, argumentTypes);
    }

    /**
     * The Object[] parameter lets the whole argument list travel to the target as a single value.
     */
    private static MethodType methodTypeObjectArgs() {
        Class[] argumentTypes = new Class[]{Object.class, Object[].class};
        return MethodType.methodType(Object.class, argumentTypes);
    }

    /**
     * Uses cell 2. When args is null, as run passes it, null itself reaches the target rather than
     * an empty array.
     */
    private static Object invokeNewInstance(Object constructor, Object[] args) {
        final int index = 2;
        Linkage linkage = Linkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(index,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        methodTypeObjectArgs()), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(index, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(constructor, args);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * This is the site type for getConstructor; the declared Constructor return forces the
     * matching cast there.
     */
    private static MethodType methodTypeConstructor() {
        Class[] argumentTypes = new Class[]{Object.class, Class[].class};
        return MethodType.methodType(Constructor.class, argumentTypes);
    }

    /**
     * Uses cell 3. Nothing in this body throws NoSuchMethodException directly; pass lets the
     * target throw it unchecked, and this throws clause is what allows run to catch it.
     */
    private static Constructor getConstructor(Object clazz, Class[] argumentTypes) throws NoSuchMethodException {
        final int index = 3;
        Linkage linkage = Linkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(index,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        methodTypeConstructor()), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(index, null, failure);
            }
        }
        try {
            return (Constructor) ((CallSite) linkage.get()).getTarget().invokeExact(clazz, argumentTypes);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Uses cell 4 with type (Object,Object,Object)Object. run passes the map, the empty-string key
     * and the new instance, and ignores the result.
     */
    private static Object putEntry(Object holderMap, Object key, Object instance) {
        final int index = 4;
        Linkage linkage = Linkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(index,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        methodTypeObject3()), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(index, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(holderMap, key, instance);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType methodTypeMap() {
        Class[] argumentTypes = new Class[]{Object.class};
        return MethodType.methodType(HashMap.class, argumentTypes);
    }

    /**
     * Uses cell 5. The site returns HashMap, so the (HashMap) cast must stay for invokeExact to
     * match.
     */
    private static HashMap mapOf(Object instance) {
        final int index = 5;
        Linkage linkage = Linkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(index,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        methodTypeMap()), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(index, null, failure);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType methodTypeMethods() {
        Class[] argumentTypes = new Class[]{Object.class};
        return MethodType.methodType(Method[].class, argumentTypes);
    }

    /**
     * Uses cell 6 with type (Object)Method[]. run walks the array in the order it is returned.
     */
    private static Method[] declaredMethods(Object clazz) {
        final int index = 6;
        Linkage linkage = Linkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(index,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        methodTypeMethods()), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(index, null, failure);
            }
        }
        try {
            return (Method[]) ((CallSite) linkage.get()).getTarget().invokeExact(clazz);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType methodTypeAnnotation() {
        Class[] argumentTypes = new Class[]{Object.class, Object.class};
        return MethodType.methodType(Annotation.class, argumentTypes);
    }

    /**
     * Uses cell 7 with type (Object,Object)Annotation. The second argument is the annotation
     * class, passed as Object.
     */
    private static Annotation annotationOf(Object method, Object annotationClass) {
        final int index = 7;
        Linkage linkage = Linkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(index,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        methodTypeAnnotation()), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(index, null, failure);
            }
        }
        try {
            return (Annotation) ((CallSite) linkage.get()).getTarget().invokeExact(method, annotationClass);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType methodTypeInt() {
        Class[] argumentTypes = new Class[]{Object.class};
        return MethodType.methodType(int.class, argumentTypes);
    }

    /**
     * Uses cell 8. The site returns a primitive int, so the cast is (int), not (Integer); boxing
     * would change the call type and make invokeExact fail.
     */
    private static int modifiersOf(Object method) {
        final int index = 8;
        Linkage linkage = Linkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(index,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        methodTypeInt()), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(index, null, failure);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(method);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType methodTypeClass() {
        Class[] argumentTypes = new Class[]{Object.class};
        return MethodType.methodType(Class.class, argumentTypes);
    }

    /**
     * Uses cell 9. It shares the (Object)Class type with returnType but has its own cell and its
     * own site.
     */
    private static Class parameterType(Object parameter) {
        final int index = 9;
        Linkage linkage = Linkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(index,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        methodTypeClass()), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(index, null, failure);
            }
        }
        try {
            return (Class) ((CallSite) linkage.get()).getTarget().invokeExact(parameter);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType methodTypeParameters() {
        Class[] argumentTypes = new Class[]{Object.class};
        return MethodType.methodType(Parameter[].class, argumentTypes);
    }

    /**
     * Uses cell 10. run handles an empty result before reading the first element.
     */
    private static Parameter[] parametersOf(Object method) {
        final int index = 10;
        Linkage linkage = Linkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(index,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        methodTypeParameters()), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(index, null, failure);
            }
        }
        try {
            return (Parameter[]) ((CallSite) linkage.get()).getTarget().invokeExact(method);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Uses cell 11 with type (Object)Class; run compares its result with xoI9.class by identity.
     */
    private static Class returnType(Object method) {
        final int index = 11;
        Linkage linkage = Linkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(index,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        methodTypeClass()), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(index, null, failure);
            }
        }
        try {
            return (Class) ((CallSite) linkage.get()).getTarget().invokeExact(method);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Uses cell 12. It has the same type as putEntry but a separate cell, so the two sites are
     * linked independently.
     */
    private static Object putMethodEntry(Object holderMap, Object key, Object method) {
        final int index = 12;
        Linkage linkage = Linkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(index,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        methodTypeObject3()), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(index, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(holderMap, key, method);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Uses cell 13, the highest index, which is why cells has length 14.
     */
    private static HashMap holderMap(Object instance) {
        final int index = 13;
        Linkage linkage = Linkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(index,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        methodTypeMap()), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(index, null, failure);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    // Lazily linked call sites and handles, one cell per site; a linkage failure is kept and rethrown on use.
    private static final class Linkage {
        /**
         * Holds one slot for each index from 0 to 13. Because keep writes a slot with
         * compareAndSet, the first result stored there is final for that index.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);

        /**
         * Holds the linked CallSite or MethodHandle; the constructor call sites always store null
         * here when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes a new Linkage only if the slot is still empty, then returns whatever the slot
         * holds. When two threads race, the loser drops its own result, even an error, and uses
         * the winner's.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Throws the stored error on every call, always the same instance.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * args are the lookup, the name and the expected MethodType, in that order, which is why
         * args[2] is compared with the target's type.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                // A result that is not a CallSite, or whose target has another type, throws here;
                // the catch below turns that into a BootstrapMethodError.
                if (!(value instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) value).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return value;
            } catch (Error failure) {
                // Errors pass through unwrapped, so a LinkageError from the bootstrap reaches the
                // helper's LinkageError catch as it is.
                throw failure;
            } catch (Throwable cause) {
                // Other throwables, including the ClassCastException and WrongMethodTypeException
                // above, become a BootstrapMethodError. That is a LinkageError, so the helpers
                // store it in their cell.
                throw new BootstrapMethodError(cause);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError that fits it. For a
         * NoSuchMethodException with message m and no cause, the result is a NoSuchMethodError
         * with message m and the exception as its cause. A cause that is already a LinkageError is
         * returned directly.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError)
                return (LinkageError) exception.getCause();
            // This is the default for any other ReflectiveOperationException, such as
            // ClassNotFoundException; the checks below replace it for the three specific kinds.
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException)
                error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException)
                error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException)
                error = new NoSuchFieldError(exception.getMessage());
            // The cause is the original cause when there is one, otherwise the exception itself,
            // so the lookup failure stays in the stack trace.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call site, and the cast to T is erased. The
         * original throwable is therefore thrown as it is, without wrapping and without a throws
         * clause.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
