/*
 * Declares Task as a Runnable with no members of its own and defines ProgressBarTask. Its run gets
 * an ImageProgressBar from its UpdateThread owner and passes it, with a fixed int, to a second
 * routine. Both calls go through call sites made on first use from a CallBootstrap handle and
 * cached in a three-slot array: slot 0 for the int call, 1 for the handle and 2 for the bar
 * lookup. Each slot is filled once, and a stored linkage failure is thrown again on every later
 * run.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public interface Task extends Runnable {
    
}

class ProgressBarTask implements Runnable {
   /**
    * Read on each run and given, typed as Object, to the bar lookup.
    */
   final UpdateThread owner;

   @Override
   public void run() {
      // The bar is fetched before the int call. The int argument is a constant expression, so
      // every run passes the same value.
      apply(targetOf(this.owner), (int)((long)-2130586796 ^ -2130586793));
   }

   private static void apply(Object target, int value) {
      // Slot 0 caches the (Object, int)void site; the bootstrap handle is linked first if needed.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", applyType());
            linked = Linkage.keep(0, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      // The int parameter stays primitive, so the call matches applyType for invokeExact without
      // boxing.
      try {
         ((CallSite)linked.get()).getTarget().invokeExact(target, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Slot 1 is shared by both routes, so whichever route links first also creates the handle.
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            Object handle = MethodHandles.lookup().findStatic(CallBootstrap.class, "", bootstrapType());
            linked = Linkage.keep(1, handle, null);
         } catch (ReflectiveOperationException error) {
            // failure turns reflective lookup errors into LinkageErrors so they can be cached in
            // the slot.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // The lookup, the name and the requested type are each passed as plain Object.
      Class[] parameters = new Class[]{Object.class, Object.class, Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType applyType() {
      Class[] parameters = new Class[]{Object.class, Integer.TYPE};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   private static ImageProgressBar targetOf(Object receiver) {
      // Slot 2 caches the (Object)ImageProgressBar site; the result is cast straight to
      // ImageProgressBar so the call type matches targetOfType exactly.
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", targetOfType());
            linked = Linkage.keep(2, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (ImageProgressBar)((CallSite)linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType targetOfType() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(ImageProgressBar.class, parameters);
   }

   ProgressBarTask(UpdateThread owner) {
      this.owner = owner;
   }

   // Lazily linked call sites; each cell keeps either the linked value or the linkage error.
   private static final class Linkage {
      /**
       * Three slots, one for each of the indices 0 to 2 used above.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(3);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet fills only an empty slot, so under a race the first stored result is what
       * every caller gets back.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A cached error is thrown on every call, so linking is never retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * The bootstrap result must be a CallSite whose target type equals the requested type given
       * as the third argument.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (made instanceof CallSite) {
               if (((CallSite)made).getTarget().type().equals(arguments[2])) {
                  return made;
               } else {
                  throw new WrongMethodTypeException();
               }
            } else {
               throw new ClassCastException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as is; otherwise the exception type picks the error
       * subclass, whose cause is set to the original exception's cause, or to the exception itself
       * when it has none.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         Object error;
         if (thrown.getCause() instanceof LinkageError) {
            error = (LinkageError)thrown.getCause();
         } else {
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

            ((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         }

         return (LinkageError)error;
      }

      // Rethrows any throwable without declaring it.
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // The RuntimeException return type lets callers write throw pass(x), though no value is
         // ever returned.
         throw (T)thrown;
      }
   }
}
