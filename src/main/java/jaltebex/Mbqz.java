/*
 * Runs a two-step dispatch on an owner through method-handle call sites that are linked on first
 * use. run sends the owner to one call site, which yields an ImageProgressBar. It then sends that
 * bar and an int to a void call site. Both sites are built by one bootstrap method from
 * CallBootstrap, and that method and each site sit in their own Linkage.cells entry. A linkage
 * failure is cached and rethrown on later calls.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

class Mbqz
implements Runnable {
    /**
     * Passed, typed as Object, to the value call site on every run.
     */
    final UpdateThread owner;
     private static boolean assertionsOff;

    Mbqz(UpdateThread owner) {
        boolean bl = assertionsOff;
        this.owner = owner;
        if (!bl) {
            return;
        }
    }

    @Override
    public void run() {
        boolean bl = assertionsOff;
        // Dispatch happens only while assertionsOff is false; when it is true, run returns without
        // touching either call site.
        if (bl || bl) return;
        // The bar from the value site (cell 2) is the first argument of the void site (cell 0), so
        // the value site must be linked and invoked first. The int comes from a constant
        // expression evaluated here.
        Mbqz.invokeVoid(Mbqz.invokeValue(this.owner), (int)(-241155287L ^ -241155283L));
        if (bl) return;
    }

     private static void invokeVoid(Object in, int n) {
         Mbqz.Linkage linkage = Linkage.cells.get(0);
         if (linkage == null) {
             try {
                 // site rejects any bootstrap result that is not a CallSite whose target type is
                 // exactly (Object,int)void.
                 linkage = Linkage.keep(0, Linkage.site(Mbqz.targetHandle(), MethodHandles.lookup(), "", Mbqz.invokeType()), null);
             }
             catch (LinkageError linkageError) {
                 // The error is cached rather than retried, so every later call rethrows it from
                 // get.
                 linkage = Linkage.keep(0, null, linkageError);
             }
         }
         // invokeExact needs static argument types of exactly Object and int with a void result.
         // Whatever the target throws, checked or not, is rethrown unchanged by pass.
         try {
             ((CallSite)linkage.get()).getTarget().invokeExact(in, n);
             return;
         }
         catch (Throwable throwable) {
             throw Linkage.pass(throwable);
         }
     }

     /**
      * The bootstrap handle is looked up once into cell 1 and shared by both call sites.
      */
     private static MethodHandle targetHandle() {
         Mbqz.Linkage linkage = Linkage.cells.get(1);
         if (linkage == null) {
             try {
                 linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(CallBootstrap.class, "", Mbqz.targetType()), null);
             }
             catch (LinkageError linkageError) {
                 linkage = Linkage.keep(1, null, linkageError);
             }
             catch (ReflectiveOperationException reflectiveOperationException) {
                 // Turned into a LinkageError so it can be cached and rethrown unchecked like the
                 // other linkage failures.
                 linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
             }
         }
         return (MethodHandle)linkage.get();
     }

     private static MethodType targetType() {
         Class[] arrclass = new Class[]{Object.class, Object.class, Object.class};
         return MethodType.methodType(Object.class, arrclass);
     }

     /**
      * Must match the invokeExact argument types in invokeVoid; changing one without the other
      * makes site throw.
      */
     private static MethodType invokeType() {
         Class[] arrclass = new Class[]{Object.class, Integer.TYPE};
         return MethodType.methodType(Void.TYPE, arrclass);
     }

     private static ImageProgressBar invokeValue(Object object) {
         Mbqz.Linkage linkage = Linkage.cells.get(2);
         if (linkage == null) {
             try {
                 linkage = Linkage.keep(2, Linkage.site(Mbqz.targetHandle(), MethodHandles.lookup(), "", Mbqz.valueType()), null);
             }
             catch (LinkageError linkageError) {
                 linkage = Linkage.keep(2, null, linkageError);
             }
         }
         try {
             // The cast sets the symbolic return type to ImageProgressBar, which invokeExact needs
             // to match valueType.
             return (ImageProgressBar)((CallSite)linkage.get()).getTarget().invokeExact(object);
         }
         catch (Throwable throwable) {
             throw Linkage.pass(throwable);
         }
     }

     private static MethodType valueType() {
         Class[] arrclass = new Class[]{Object.class};
         return MethodType.methodType(ImageProgressBar.class, arrclass);
     }

     // Lazily linked call sites and handles, cached per cell together with any linkage failure.
     private static final class Linkage {
         final LinkageError error;
         final Object value;
         /**
          * Index 0 is the void site, 1 the bootstrap handle and 2 the value site; a null cell
          * means not yet linked.
          */
         static final AtomicReferenceArray<Linkage> cells;

         Object get() {
             if (this.error != null) {
                 throw this.error;
             }
             return this.value;
         }

         /**
          * compareAndSet stores only into an empty cell, so among racing threads the first entry
          * wins and each caller gets that entry back from the re-read.
          */
         static Linkage keep(int n, Object object, LinkageError linkageError) {
             cells.compareAndSet(n, null, new Linkage(object, linkageError));
             return cells.get(n);
         }

         static Object constant(MethodHandle methodHandle, Object ... arrobject) {
             try {
                 if (methodHandle.type().parameterCount() >= 2 && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                     return MethodHandles.identity((Class)arrobject[2]).invoke(methodHandle.invokeWithArguments(arrobject));
                 }
                 throw new BootstrapMethodError();
             }
             catch (Error error) {
                 throw error;
             }
             catch (Throwable throwable) {
                 throw new BootstrapMethodError(throwable);
             }
         }

         /**
          * A LinkageError cause is returned as is. Otherwise, for example, a NoSuchMethodException
          * without a cause becomes a NoSuchMethodError caused by that exception, and unlisted
          * types become IncompatibleClassChangeError.
          */
         static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
             if (reflectiveOperationException.getCause() instanceof LinkageError) {
                 return (LinkageError)reflectiveOperationException.getCause();
             }
             LinkageError object = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
             if (reflectiveOperationException instanceof IllegalAccessException) {
                 object = new IllegalAccessError(reflectiveOperationException.getMessage());
             }
             if (reflectiveOperationException instanceof NoSuchMethodException) {
                 object = new NoSuchMethodError(reflectiveOperationException.getMessage());
             }
             if (reflectiveOperationException instanceof NoSuchFieldException) {
                 object = new NoSuchFieldError(reflectiveOperationException.getMessage());
             }
             object.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
             return object;
         }

         /**
          * Rethrows any throwable unwrapped, checked ones included, and never returns. The
          * RuntimeException return type only lets callers write throw pass(...).
          */
         static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
             throw (T) throwable;
         }

         Linkage(Object object, LinkageError linkageError) {
             this.value = object;
             this.error = linkageError;
         }

         /**
          * Runs the bootstrap with (lookup, name, type). A non-CallSite result, or a target type
          * unequal to arrobject[2], ends up wrapped in BootstrapMethodError.
          */
         static Object site(MethodHandle methodHandle, Object ... arrobject) {
             try {
                 Object object = methodHandle.invokeWithArguments(arrobject);
                 if (!(object instanceof CallSite)) {
                     throw new ClassCastException();
                 }
                 if (!((CallSite)object).getTarget().type().equals(arrobject[2])) {
                     throw new WrongMethodTypeException();
                 }
                 return object;
             }
             catch (Error error) {
                 throw error;
             }
             catch (Throwable throwable) {
                 throw new BootstrapMethodError(throwable);
             }
         }

         static {
             cells = new AtomicReferenceArray(3);
         }
     }

}
