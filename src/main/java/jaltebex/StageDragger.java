/*
 * Sets up dragging of a JavaFX Stage by a Node: the constructor records the stage and the
 * isCrossScreen flag, and onClick reads a Screen, a Rectangle2D from it and a double from that,
 * twice, to get an int width and height. It then registers a MouseEventHandler and a DragHandler
 * on the node, both built around this instance. Apart from the constructor's two field writes,
 * every operation, including the package-private static accessors, goes through lazily linked call
 * sites. Each private call method fetches a cached Linkage from a numbered cell, links it on first
 * use through a bootstrap handle found in CallBootstrap, and then calls the site's target with
 * invokeExact. Results and link failures are stored once per cell with compare-and-set, so
 * concurrent first calls agree on one outcome and a failed link keeps rethrowing the same error.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class StageDragger {

    private Stage s;

    /**
     * Holds the constructor's isCrossScreen argument as given.
     */
    private boolean MoveOutScreen;

    private double offsetX;

    private double offsetY;
    /**
     * Nothing in this class assigns it, so it keeps the default false and each !assertionsOff
     * guard takes its first branch; the fallback results (true, 0.0, null) apply only when it is
     * true.
     */
    private static boolean assertionsOff;

    /**
     * Answers through the boolean call site in cell 0, with the dragger as its only argument;
     * returns true without linking anything when assertionsOff is set.
     */
    static boolean isMoveOutScreen(StageDragger dragger) {
        if (!assertionsOff) {
            return callBoolean(dragger);
        }
        return true;
    }

    public void onClick(Node node) {
        if (!assertionsOff) {
            // Both sizes are truncated toward zero by the int cast, so 1919.75 becomes 1919. Width
            // is evaluated through cells 4, 3 and 2 in that order, height through cells 7, 6 and
            // 5, so the two chains are linked and cached separately even though their types match.
            int width = (int) callDouble1(callRectangle1(callScreen1()));
            int height = (int) callDouble2(callRectangle2(callScreen2()));

            // 拖动事件处理程序
            callVoid1(node, new MouseEventHandler(this));
            // Registered through cell 9 after the MouseEventHandler went through cell 8; it gets
            // this dragger plus the truncated width and height computed above.
            callVoid2(node, new DragHandler(this, width, height));
        }
    }

    /**
     * @param stage  要拖动的舞台
     * @param isCrossScreen  是否允许拖出屏幕外
     */
    public StageDragger(Stage stage, boolean isCrossScreen) {
        // With assertionsOff false both fields are set; otherwise the instance keeps a null stage
        // and a false flag.
        if (!assertionsOff) {
            this.s = stage;
            this.MoveOutScreen = isCrossScreen;
        }
    }

    /**
     * Passes the value to the void call site in cell 10 and returns that same argument rather than
     * anything read back, so callers can use it in an expression; returns 0.0 without calling
     * anything when assertionsOff is true.
     */
    static double setOffsetX(StageDragger dragger, double value) {
        if (!assertionsOff) {
            callVoidDouble1(dragger, value);
            return value;
        }
        return 0.0;
    }

    /**
     * Same pattern as setOffsetX but through cell 11, so the two setters are linked independently.
     */
    static double setOffsetY(StageDragger dragger, double value) {
        if (!assertionsOff) {
            callVoidDouble2(dragger, value);
            return value;
        }
        return 0.0;
    }

    /**
     * Reads through the double call site in cell 12, with the dragger as the only argument.
     */
    static double getOffsetX(StageDragger dragger) {
        if (!assertionsOff) {
            return callDouble3(dragger);
        }
        return 0.0;
    }

    /**
     * Goes through cell 13, whose exact type is (Object)Stage; returns null when assertionsOff is
     * true.
     */
    static Stage getStage(StageDragger dragger) {
        if (!assertionsOff) {
            return callStage(dragger);
        }
        return null;
    }

    /**
     * Reads through cell 14, which shares typeDouble with cells 2, 5 and 12 but is linked on its
     * own.
     */
    static double getOffsetY(StageDragger dragger) {
        if (!assertionsOff) {
            return callDouble4(dragger);
        }
        return 0.0;
    }

    // Each call method links its invokedynamic call site once through the bootstrap handle and caches it in a cell.
    private static boolean callBoolean(Object obj0) {
        // Reading the cell first means only the first call, or a few racing first calls, pays for
        // linking; later calls go straight to invokeExact.
        Linkage site = Linkage.cells.get(0);
        if (null == site) {
            try {
                // Builds the site from the bootstrap handle, this class's lookup, a literal name
                // and the exact type (Object)boolean; createCallSite turns any non-Error failure
                // into BootstrapMethodError, which is a LinkageError and so lands in the catch
                // below.
                site = Linkage.keep(0, Linkage.createCallSite(StageDragger.bootstrapHandle(), MethodHandles.lookup(), "", StageDragger.typeBoolean()), null);
            } catch (LinkageError error) {
                // The failure itself is cached, so every later call rethrows this same error from
                // get() instead of retrying the link.
                site = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to match the target exactly; the boolean
            // cast and the single Object argument give (Object)boolean, the type createCallSite
            // already checked, so changing either the cast or the argument type throws
            // WrongMethodTypeException.
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(obj0);
        } catch (Throwable t) {
            // The target's Throwable, checked or not, reaches the caller unchanged because rethrow
            // only casts it.
            throw Linkage.rethrow(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle itself rather than a call site, so the fourteen call
        // methods (cells 0 and 2 to 14) share one lookup of it.
        Linkage site = Linkage.cells.get(1);
        if (null == site) {
            try {
                // findStatic looks for a static method of CallBootstrap with the literal name and
                // type (Object,Object,Object)Object, matching the three arguments createCallSite
                // later passes: lookup, name and MethodType.
                site = Linkage.keep(1, MethodHandles.lookup().findStatic( CallBootstrap.class, "", StageDragger.typeObjectObjectObject() ), null);
            } catch (ReflectiveOperationException error) {
                // ReflectiveOperationException is checked, so it is converted to a LinkageError
                // before being cached like any other link failure.
                site = Linkage.keep(1, null, Linkage.toLinkageError(error));
            } catch (LinkageError error) {
                site = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error when the lookup failed, so a missing bootstrap surfaces from
        // every call method.
        return (MethodHandle) site.get();
    }

    private static MethodType typeObjectObjectObject() {
        // Three plain Object parameters let invokeWithArguments pass the Lookup, the name and the
        // MethodType without any conversion.
        final Class<?> o[] = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, o);
    }

    private static MethodType typeBoolean() {
        final Class<?> o[] = {Object.class};
        return MethodType.methodType(boolean.class, o);
    }

    /**
     * Shares typeDouble with cells 5, 12 and 14; sites with the same type are still linked and
     * cached per cell.
     */
    private static double callDouble1(Object obj0) {
        Linkage site = Linkage.cells.get(2);
        if (null == site) {
            try {
                site = Linkage.keep(2, Linkage.createCallSite(StageDragger.bootstrapHandle(), MethodHandles.lookup(), "", StageDragger.typeDouble()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(2, null, error);
            }
        }
        try {
            return (double) ((CallSite) site.get()).getTarget().invokeExact(obj0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType typeDouble() {
        final Class<?> o[] = {Object.class};
        return MethodType.methodType(double.class, o);
    }

    private static Rectangle2D callRectangle1(Object obj0) {
        Linkage site = Linkage.cells.get(3);
        if (null == site) {
            try {
                site = Linkage.keep(3, Linkage.createCallSite(StageDragger.bootstrapHandle(), MethodHandles.lookup(), "", StageDragger.typeRectangle()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Rectangle2D) ((CallSite) site.get()).getTarget().invokeExact(obj0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType typeRectangle() {
        final Class<?> o[] = {Object.class};
        return MethodType.methodType(Rectangle2D.class, o);
    }

    private static Screen callScreen1() {
        Linkage site = Linkage.cells.get(4);
        if (null == site) {
            try {
                site = Linkage.keep(4, Linkage.createCallSite(StageDragger.bootstrapHandle(), MethodHandles.lookup(), "", StageDragger.typeScreen()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(4, null, error);
            }
        }
        try {
            // The site takes no arguments, so invokeExact is called empty and the Screen cast
            // forms the type ()Screen.
            return (Screen) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType typeScreen() {
        // An empty parameter list, matching the argument-less invokeExact calls in callScreen1 and
        // callScreen2.
        final Class<?> o[] = {};
        return MethodType.methodType(Screen.class, o);
    }

    private static double callDouble2(Object obj0) {
        Linkage site = Linkage.cells.get(5);
        if (null == site) {
            try {
                site = Linkage.keep(5, Linkage.createCallSite(StageDragger.bootstrapHandle(), MethodHandles.lookup(), "", StageDragger.typeDouble()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(5, null, error);
            }
        }
        try {
            return (double) ((CallSite) site.get()).getTarget().invokeExact(obj0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static Rectangle2D callRectangle2(Object obj0) {
        Linkage site = Linkage.cells.get(6);
        if (null == site) {
            try {
                site = Linkage.keep(6, Linkage.createCallSite(StageDragger.bootstrapHandle(), MethodHandles.lookup(), "", StageDragger.typeRectangle()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Rectangle2D) ((CallSite) site.get()).getTarget().invokeExact(obj0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static Screen callScreen2() {
        Linkage site = Linkage.cells.get(7);
        if (null == site) {
            try {
                site = Linkage.keep(7, Linkage.createCallSite(StageDragger.bootstrapHandle(), MethodHandles.lookup(), "", StageDragger.typeScreen()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Screen) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static void callVoid1(Object obj0, Object obj1) {
        Linkage site = Linkage.cells.get(8);
        if (null == site) {
            try {
                site = Linkage.keep(8, Linkage.createCallSite(StageDragger.bootstrapHandle(), MethodHandles.lookup(), "", StageDragger.typeVoidObjectObject()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(8, null, error);
            }
        }
        // No cast and no result: the symbolic type is (Object,Object)void, matching
        // typeVoidObjectObject.
        try {
            ((CallSite) site.get()).getTarget().invokeExact(obj0, obj1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType typeVoidObjectObject() {
        final Class<?> o[] = {Object.class, Object.class};
        return MethodType.methodType(void.class, o);
    }

    private static void callVoid2(Object obj0, Object obj1) {
        Linkage site = Linkage.cells.get(9);
        if (null == site) {
            try {
                site = Linkage.keep(9, Linkage.createCallSite(StageDragger.bootstrapHandle(), MethodHandles.lookup(), "", StageDragger.typeVoidObjectObject()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(obj0, obj1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static void callVoidDouble1(Object obj0, double obj1) {
        Linkage site = Linkage.cells.get(10);
        if (null == site) {
            try {
                site = Linkage.keep(10, Linkage.createCallSite(StageDragger.bootstrapHandle(), MethodHandles.lookup(), "", StageDragger.typeVoidObjectDouble()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(obj0, obj1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType typeVoidObjectDouble() {
        // The double parameter stays primitive so it matches the (Object,double) invokeExact calls
        // in the two offset setters without boxing.
        final Class<?> o[] = {Object.class, double.class};
        return MethodType.methodType(void.class, o);
    }

    private static void callVoidDouble2(Object obj0, double obj1) {
        Linkage site = Linkage.cells.get(11);
        if (null == site) {
            try {
                site = Linkage.keep(11, Linkage.createCallSite(StageDragger.bootstrapHandle(), MethodHandles.lookup(), "", StageDragger.typeVoidObjectDouble()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(obj0, obj1);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static double callDouble3(Object obj0) {
        Linkage site = Linkage.cells.get(12);
        if (null == site) {
            try {
                site = Linkage.keep(12, Linkage.createCallSite(StageDragger.bootstrapHandle(), MethodHandles.lookup(), "", StageDragger.typeDouble()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(12, null, error);
            }
        }
        try {
            return (double) ((CallSite) site.get()).getTarget().invokeExact(obj0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static Stage callStage(Object obj0) {
        Linkage site = Linkage.cells.get(13);
        if (null == site) {
            try {
                site = Linkage.keep(13, Linkage.createCallSite(StageDragger.bootstrapHandle(), MethodHandles.lookup(), "", StageDragger.typeStage()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Stage) ((CallSite) site.get()).getTarget().invokeExact(obj0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType typeStage() {
        final Class<?> o[] = {Object.class};
        return MethodType.methodType(Stage.class, o);
    }

    private static double callDouble4(Object obj0) {
        Linkage site = Linkage.cells.get(14);
        if (null == site) {
            try {
                site = Linkage.keep(14, Linkage.createCallSite(StageDragger.bootstrapHandle(), MethodHandles.lookup(), "", StageDragger.typeDouble()), null);
            } catch (LinkageError error) {
                site = Linkage.keep(14, null, error);
            }
        }
        try {
            return (double) ((CallSite) site.get()).getTarget().invokeExact(obj0);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * A holder for a linked indy constant, possibly in an error state.
     */
    private static final class Linkage {
        /**
         * Atomic array holding all call sites and all intermediates..
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(15);

        /**
         * Either the call site or some kind of helper if there was a problem.
         */
        final Object value;

        /**
         * Holder for any linkage error originating from the bootstrap.
         */
        final LinkageError error;

        /**
         * Callers pass either a value with a null error or a null value with an error; get()
         * checks error first.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only while the cell is still null, so the first stored Linkage
         * wins. Example: threads A and B both find cell 3 empty and link it, A stores first, B's
         * compareAndSet fails and B returns A's Linkage, dropping its own site.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            Linkage newValue = new Linkage(value, error);
            // inject new value or prior value into array:
            cells.compareAndSet(index, null, newValue);
            // return value to the user
            return cells.get(index);
        }

        /**
         * Produces the call site, or throws the linkage error.
         * 
         * @return the call site
         * @throws the linkage error if there was a problem
         */
        Object get() {
            // An error cached by keep is rethrown on every get, which makes link failures
            // permanent for that cell.
            if (null != error) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Helper to create a call site, starting from an indy callsite factory.
         * 
         * @param bootstrap the bootstrap method (BSM) that makes call sites
         * @param args the BSM's static arguments
         * @return a newly created call site
         */
        static Object createCallSite(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                // A bootstrap result that is not a CallSite is reported as ClassCastException,
                // which the Throwable catch below wraps into BootstrapMethodError.
                if (! java.lang.invoke.CallSite.class.isInstance(made)) {
                    throw new java.lang.ClassCastException();
                }
                // args[2] is the expected MethodType; comparing it with the target's type rejects
                // a wrongly shaped target once, at link time, instead of at every invokeExact.
                if (!((java.lang.invoke.CallSite) made).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return made;
            } catch (java.lang.Error e) {
                // Errors from the bootstrap, LinkageErrors included, pass through unwrapped so
                // callers cache them as they are.
                throw e;
            } catch (java.lang.Throwable t) {
                // Everything else, including the two exceptions thrown just above, becomes
                // BootstrapMethodError.
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * Helper to create a constant, starting from an indy constant factory (CF).
         * 
         * @param bootstrap the bootstrap method (BSM) that makes constants
         * @param args the BSM's static arguments
         * @return a newly created constant
         */
        static Object createConstant(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... args) {
            try {
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)) {
                    throw new java.lang.BootstrapMethodError();
                }
                java.lang.invoke.MethodHandle identity = java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) args[2]);
                return identity.invoke(bootstrap.invokeWithArguments(args));
            } catch (java.lang.Error e) {
                throw e;
            } catch (java.lang.Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * Converts certain kinds of ReflectiveOperationException to LinkageError.
         * 
         * @param nested the reflective failure to convert
         * @return the newly constructed linkage error
         */
        static LinkageError toLinkageError(ReflectiveOperationException nested) {
            // A LinkageError cause is returned directly so the original error reaches callers.
            if (nested.getCause() instanceof LinkageError) {
                return (LinkageError) nested.getCause();
            }
            // IncompatibleClassChangeError is the default and the checks below replace it by kind;
            // for example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
            // cause is that exception.
            LinkageError error = new IncompatibleClassChangeError(nested.getMessage());
            if (nested instanceof IllegalAccessException) {
                error = new IllegalAccessError(nested.getMessage());
            }
            if (nested instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(nested.getMessage());
            }
            if (nested instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(nested.getMessage());
            }
            // The cause is the nested exception's own cause when present, otherwise the nested
            // exception, so the reflective detail stays reachable.
            error.initCause((null == nested.getCause())? nested : nested.getCause());
            return error;
        }

        /**
         * Trick the compiler to throw any checked exception, as if it were unchecked.
         * 
         * @throws T whatever was passed in
         */
        static <T extends java.lang.Throwable>RuntimeException rethrow(java.lang.Throwable t) throws T {
            // The cast to T is erased, so the JVM throws t unchanged while javac treats it as
            // unchecked; the RuntimeException return type only lets callers write throw
            // rethrow(t).
            throw (T) t;
        }
    }
}
