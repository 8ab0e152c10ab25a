/*
 * Holds an attribute map, a parent object, a package name string, a class loader and an object
 * array passed in at construction, plus a map created new for each instance. The getter
 * getSendBackObjs does not read that map directly. It passes the instance to a call site that
 * sendBackObjsOf links on first use, using a bootstrap method on CallBootstrap, and casts the
 * site's result to HashMap. Linkage keeps the linked site and the bootstrap handle in shared
 * static slots. Only the first stored result per slot is kept, and every later call reuses it,
 * including a stored linking failure.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

public abstract class AttributeHolder
  implements l9LY
{
  protected HashMap attrs;
  protected String packagename;
  protected Object[] objs;
  protected HashMap sendBackObjs;
  protected Object parent;
  protected ClassLoader loader;
  /**
   * While this static flag is false, its default, the constructor fills every field and the getter
   * delegates to the call site. Once it is true, the constructor leaves all fields null and the
   * getter returns null.
   */
  public static boolean assertionsDisabled;
  
  public HashMap getSendBackObjs()
  {
    if (!assertionsDisabled) {
      return sendBackObjsOf(this);
    }
    return null;
  }
  
  public AttributeHolder(HashMap attrs, Object parent, String packagename, ClassLoader loader, Object[] objs)
  {
    if (!assertionsDisabled) {
      this.sendBackObjs = new HashMap();
      this.objs = objs;
      this.attrs = attrs;
      this.parent = parent;
      this.packagename = packagename;
      this.loader = loader;
    }
  }
  
  /**
   * Slot 0 holds the call site, whose target type is (Object)HashMap from siteType1. invokeExact
   * needs the argument declared as Object and the result cast to exactly HashMap, or it throws
   * WrongMethodTypeException.
   */
  private static HashMap sendBackObjsOf(Object param1) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
      } catch (LinkageError error) {
        // A failed link is stored too, so each later call rethrows the same error through get
        // instead of linking again.
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      return (HashMap)((CallSite)linked.get()).getTarget().invokeExact(param1);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }
  /**
   * Slot 1 caches a static CallBootstrap method of type (Object,Object,Object)Object. Linkage.site
   * passes it the lookup, the name and the expected site type, in that order.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try
      {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(
          CallBootstrap.class, "", 
          bootstrapType()), null);
      }
      catch (ReflectiveOperationException reflectiveError)
      {
        // Converts the reflective failure into a LinkageError so it can be stored in the slot like
        // any other linking error.
        linked = Linkage.keep(1, null, Linkage.failure(reflectiveError));
      }
      catch (LinkageError error)
      {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle)linked.get();
  }
  private static MethodType bootstrapType() { MethodType localMethodType = 

      MethodType.methodType(Object.class, new Class[] {
      Object.class, Object.class, Object.class });

    return localMethodType; }

  private static MethodType siteType1() { MethodType localMethodType = 

      MethodType.methodType(HashMap.class, new Class[] { Object.class });

    return localMethodType;
  }

  // Lazily linked call site and bootstrap handle, cached once per slot.
  private static final class Linkage
  {
    static final AtomicReferenceArray<Linkage> cells = 
      new AtomicReferenceArray<>(2);
    final Object value;
    final LinkageError error;

    Linkage(Object param1, LinkageError param2) {
      this.value = param1;
      this.error = param2;
    }
    
    /**
     * Stores a result only if the slot is still empty, then reads the slot again. When two threads
     * link at once, both go on with whichever entry landed first.
     */
    static Linkage keep(int param1, Object param2, LinkageError param3) {
      Linkage val = new Linkage(param2, param3);

      cells.compareAndSet(param1, null, val);

      return cells.get(param1);
    }
    
    Object get() {
      if (this.error != null) {
        throw this.error;
      }

      return this.value;
    }

    /**
     * Runs the bootstrap and accepts the result only if it is a CallSite whose target type equals
     * the third argument, the expected type. Errors pass through unchanged, and any other
     * throwable is wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle param1, Object... param2)
    {
      try
      {
        Object result = param1.invokeWithArguments(param2);
        if (!((result instanceof CallSite)))
        {
          throw new ClassCastException();
        }
        if (!((CallSite)result).getTarget().type().equals(param2[2])) {
          throw new WrongMethodTypeException();
        }

        return result;
      }
      catch (Error error_tmp)
      {
        throw error_tmp;
      }
      catch (Throwable t)
      {
        throw new BootstrapMethodError(t);
      }
    }
    
    /**
     * Requires a bootstrap that takes at least two parameters, the first being a Lookup. Its
     * result then goes through an identity handle on the class given as the third argument, which
     * casts the result to that class.
     */
    static Object constant(MethodHandle param1, Object... param2)
    {
      try
      {
        if ((param1.type().parameterCount() < 2) || (param1.type().parameterType(0) != MethodHandles.Lookup.class))
        {
          throw new BootstrapMethodError();
        } return MethodHandles.identity((Class<?>)

          param2[2]).invoke(param1.invokeWithArguments(param2));
      } catch (Error error) {
        throw error; } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }
    
    /**
     * For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError with the same
     * message and that exception as its cause. A cause that is already a LinkageError is returned
     * as it is.
     */
    static LinkageError failure(ReflectiveOperationException param1)
    {
      if (param1.getCause() instanceof LinkageError) {
        return (LinkageError)param1.getCause();
      }
      LinkageError local1 = new IncompatibleClassChangeError(param1.getMessage());
      if ((param1 instanceof IllegalAccessException)) {
        local1 = new IllegalAccessError(param1.getMessage());
      }
      if ((param1 instanceof NoSuchMethodException)) {
        local1 = new NoSuchMethodError(param1.getMessage());
      }
      if ((param1 instanceof NoSuchFieldException)) {
        local1 = new NoSuchFieldError(param1.getMessage());
      }
      local1.initCause(param1.getCause() == null ? param1 : param1.getCause());

      return local1;
    }
    
    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    static <X extends Throwable> RuntimeException pass(Throwable param1) throws X
    {
      throw (X) param1;
    }
  }
}
