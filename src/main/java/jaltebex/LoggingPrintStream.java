/*
 * Overrides print(String) so that each string goes through a chain of lazily linked call sites
 * instead of being written straight to the wrapped stream. Each helper owns one slot in
 * Linkage.cells. On first use it links its call site through a shared bootstrap handle found on
 * CallBootstrap, then invokes the site's target with invokeExact. A successful link or a linkage
 * error is cached per slot, so a slot that failed once rethrows the same error on every later
 * call.
 */
package jaltebex;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.log4j.Logger;

class LoggingPrintStream extends PrintStream {
   /**
    * Passed as the receiver to the call sites that print uses; it is final and set only by the
    * constructor.
    */
   final ErrorReporter owner;

   /**
    * The stream is held only by the PrintStream superclass; the overridden print(String) never
    * writes to it itself.
    */
   LoggingPrintStream(ErrorReporter owner, OutputStream stream) {
      super(stream);
      this.owner = owner;
   }

   // Hands the text to the owner's logger, then passes "<name><text>\n" back to the owner.
   @Override
   public void print(String message) {
      // Java evaluates arguments first, so getLogger links cells 1 and 2 before logInfo links cell
      // 0.
      logInfo(getLogger(this.owner), message);
      // Evaluation runs inside out, so a first print links cells in the order 8, 7, 6, 5, 4, 3.
      // The String returned by prefix is discarded.
      prefix(this.owner, toText(appendNewline(appendMessage(appendName(new StringBuilder(), ownerName(this.owner)), message), "\n")));
   }

   /**
    * The Object parameters and void return make invokeExact's call type exactly
    * (Object,Object)void, which must equal logInfoType(). Changing either makes invokeExact throw
    * WrongMethodTypeException.
    */
   private static void logInfo(Object logger, Object message) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // bootstrapHandle() runs inside this try, so a cached failure from cell 1 is also
            // stored in cell 0.
            Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", logInfoType());
            linked = Linkage.keep(0, site, null);
         } catch (LinkageError error) {
            // Later calls then fail fast with the same LinkageError instead of retrying the
            // bootstrap. Errors that are not LinkageErrors propagate and leave the cell empty.
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(logger, message);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the bootstrap handle shared by all eight call-site cells. It is looked up once,
    * and either the handle or the mapped error is cached.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            Object handle = MethodHandles.lookup().findStatic(CallBootstrap.class, "", bootstrapType());
            linked = Linkage.keep(1, handle, null);
         } catch (ReflectiveOperationException error) {
            // findStatic reports problems as checked exceptions; failure turns them into a
            // LinkageError so the cell can store them like any other linkage failure.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The bootstrap is called through invokeWithArguments with a Lookup, a name and a MethodType,
    * all typed as Object here.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{Object.class, Object.class, Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType logInfoType() {
      Class[] parameters = new Class[]{Object.class, Object.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * The (Logger) cast on the invokeExact result makes the call type (Object)Logger, which must
    * equal getLoggerType().
    */
   private static Logger getLogger(Object receiver) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getLoggerType());
            linked = Linkage.keep(2, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (Logger)((CallSite)linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType getLoggerType() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(Logger.class, parameters);
   }

   /**
    * Returns whatever String the site's target produces from the receiver and text.
    */
   private static String prefix(Object receiver, Object text) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", prefixType());
            linked = Linkage.keep(3, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(receiver, text);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType prefixType() {
      Class[] parameters = new Class[]{Object.class, Object.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * ownerName in cell 8 requests the same (Object)String type but links a separate site.
    */
   private static String toText(Object receiver) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toTextType());
            linked = Linkage.keep(4, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType toTextType() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cells 5, 6 and 7 all request appendType(), yet each links its own call site, so the three
    * appends may bind to different targets.
    */
   private static StringBuilder appendNewline(Object builder, Object value) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType());
            linked = Linkage.keep(5, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType appendType() {
      Class[] parameters = new Class[]{Object.class, Object.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   private static StringBuilder appendMessage(Object builder, Object value) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType());
            linked = Linkage.keep(6, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static StringBuilder appendName(Object builder, Object value) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType());
            linked = Linkage.keep(7, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String ownerName(Object receiver) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toTextType());
            linked = Linkage.keep(8, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(receiver);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Lazily linked call sites; each cell keeps either the linked value or the linkage error.
   private static final class Linkage {
      /**
       * Nine slots, indices 0 to 8, one per helper; a null slot means not yet linked.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(9);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet installs only the first result for a slot. When two threads link at once,
       * the loser's result is dropped and both return the winner's entry, so all callers see one
       * site or one error.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * Every keep call in this class sets exactly one of value and error, so this returns a
       * non-null site or handle or throws.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * arguments[2] is the requested MethodType. For example, a bootstrap returning a String
       * raises ClassCastException, which the Throwable branch wraps in BootstrapMethodError, a
       * LinkageError the callers then cache. Errors thrown by the bootstrap pass through
       * unwrapped.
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
            // Only bootstraps taking at least two parameters with a Lookup first are accepted. The
            // result goes through an identity handle for the class in arguments[2], which casts
            // it, or unboxes it for a primitive class.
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

      static LinkageError failure(ReflectiveOperationException thrown) {
         Object error;
         // A LinkageError cause is returned as is, without a new wrapper.
         if (thrown.getCause() instanceof LinkageError) {
            error = (LinkageError)thrown.getCause();
         } else {
            // IncompatibleClassChangeError is the default, replaced by the matching error for the
            // three exception kinds below. For example, a NoSuchMethodException without a cause
            // becomes a NoSuchMethodError with the same message, caused by that exception.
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
         // T is erased, so the cast is unchecked and the throwable leaves unchanged whether
         // checked or not. The RuntimeException return type lets callers write throw pass(...), so
         // the compiler treats the catch branch as ending.
         throw (T)thrown;
      }
   }
}
