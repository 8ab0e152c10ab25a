/*
 * Lets event handlers route handleEvent through a void call site linked lazily from a bootstrap
 * method in CallBootstrap, instead of through a direct call. handleEvent passes the handler and
 * the event to that site. The bootstrap handle is cached in Linkage cell 1 and the site in cell 0,
 * and a failed link stays cached so later events rethrow the same error.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public abstract class OLoB
implements vh1s {
     public static boolean assertionsDisabled;

    public abstract void handle(bfGK event);

    @Override
    public void handleEvent(bfGK event) {
        boolean bl = assertionsDisabled;
        // Nothing is forwarded while the public static assertionsDisabled flag is true.
        if (bl || bl) return;
        // Arguments are (this, event), both typed as Object to fit the site's (Object,Object)void
        // type.
        OLoB.invokeVoid(this, event);
        if (bl) return;
    }

    public OLoB() {
        boolean bl = assertionsDisabled;
        if (!bl) {
            return;
        }
    }

     private static void invokeVoid(Object in, Object arg0) {
         OLoB.Linkage linkage = Linkage.cells.get(0);
         if (linkage == null) {
             try {
                 // The first caller links the site. targetHandle must succeed first, and a failure
                 // there is caught below and cached in cell 0 as well.
                 linkage = Linkage.keep(0, Linkage.site(OLoB.targetHandle(), MethodHandles.lookup(), "", OLoB.invokeType()), null);
             }
             catch (LinkageError linkageError) {
                 linkage = Linkage.keep(0, null, linkageError);
             }
         }
         // invokeExact fails with WrongMethodTypeException unless the static types are exactly
         // (Object,Object)void. Target exceptions are rethrown as they are through pass.
         try {
             ((CallSite)linkage.get()).getTarget().invokeExact(in, arg0);
             return;
         }
         catch (Throwable throwable) {
             throw Linkage.pass(throwable);
         }
     }

     private static MethodHandle targetHandle() {
         OLoB.Linkage linkage = Linkage.cells.get(1);
         if (linkage == null) {
             try {
                 linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(CallBootstrap.class, "", OLoB.targetType()), null);
             }
             catch (LinkageError linkageError) {
                 linkage = Linkage.keep(1, null, linkageError);
             }
             catch (ReflectiveOperationException reflectiveOperationException) {
                 // Reflective lookup errors are mapped to LinkageError subtypes so they can be
                 // stored and thrown unchecked.
                 linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
             }
         }
         return (MethodHandle)linkage.get();
     }

     private static MethodType targetType() {
         Class[] arrclass = new Class[]{Object.class, Object.class, Object.class};
         return MethodType.methodType(Object.class, arrclass);
     }

     private static MethodType invokeType() {
         // Must stay in step with the invokeExact call in invokeVoid, since site compares the
         // target type against this exactly.
         Class[] arrclass = new Class[]{Object.class, Object.class};
         return MethodType.methodType(Void.TYPE, arrclass);
     }

     // Lazily linked call sites and handles, cached per cell together with any linkage failure.
     private static final class Linkage {
         final LinkageError error;
         final Object value;
         /**
          * Two cells: 0 for the event call site and 1 for the bootstrap handle.
          */
         static final AtomicReferenceArray<Linkage> cells;

         Object get() {
             if (this.error != null) {
                 throw this.error;
             }
             return this.value;
         }

         /**
          * The re-read after compareAndSet makes every racing caller use the one entry that landed
          * first.
          */
         static Linkage keep(int n, Object object, LinkageError linkageError) {
             cells.compareAndSet(n, null, new Linkage(object, linkageError));
             return cells.get(n);
         }

         /**
          * The handle must take a Lookup first and have at least two parameters. Otherwise a bare
          * BootstrapMethodError is thrown. Its result is cast to the Class in arrobject[2].
          */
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
          * For example, a NoSuchFieldException without a cause becomes a NoSuchFieldError whose
          * cause is that exception. Unlisted reflective types become IncompatibleClassChangeError.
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
          * Throws its argument unchanged, checked or not; the declared return value is never
          * produced.
          */
         static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
             throw (T) throwable;
         }

         Linkage(Object object, LinkageError linkageError) {
             this.value = object;
             this.error = linkageError;
         }

         /**
          * Wrong result kinds become ClassCastException or WrongMethodTypeException, and both
          * reach the caller wrapped in BootstrapMethodError.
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
             cells = new AtomicReferenceArray(2);
         }
     }

}
