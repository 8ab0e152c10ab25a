/*
 * Builds Swing buttons from an image or from text, and sends every setting applied to the new
 * instance through a private static helper instead of calling the component directly. Each helper
 * links a CallSite on its first use: it calls a bootstrap method found in CallBootstrap with the
 * lookup, a name and the helper's exact MethodType. The helper then caches the result in its own
 * slot of the shared static Linkage.cells array and invokes the site's target with invokeExact.
 * Slot 1 caches the bootstrap handle itself, and every other helper uses it when it first links.
 * Slots are shared by all instances, so each site is linked at most once per class load.
 */
package jaltebex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.Border;

public class CustomButton extends JButton {
  /**
   * Static factory that only forwards to the image constructor, so it links and fails exactly as
   * that constructor does.
   */
  public static CustomButton createButton(BufferedImage image) {
    return new CustomButton(image);
  }
  
  /**
   * Runs super first so the icon exists, then applies eight settings, each through its own cell (0
   * and 2 to 10). A link failure in any cell is thrown out of this constructor and is thrown again
   * for every later button built this way.
   */
  public CustomButton(BufferedImage image) {
    super(new ImageIcon(image));
    // The Color has alpha 0, so the value handed to the cell 0 site is fully transparent.
    setBackground(this, new Color(0, 0, 0, 0));
    // Java evaluates arguments first, so defaultBorder links cell 3 before setBorder links cell 2.
    setBorder(this, defaultBorder());
    setBorderPainted(this, false);
    setContentAreaFilled(this, false);
    setFocusPainted(this, false);
    setOpaque(this, false);
    setRolloverEnabled(this, false);
    // The argument runs first here too: createCursor links cell 10 before setCursor links cell 9.
    setCursor(this, createCursor(Cursor.HAND_CURSOR));
  }
  
  /**
   * Uses only cells 11 to 18, so building a text button never links the sites the image
   * constructor uses, and the reverse also holds.
   */
  public CustomButton(String text) {
    super(text);
    // The four ints 15, 35, 15, 35 reach the cell 12 site in that order.
    setEmptyBorder(this, createEmptyBorder(15, 35, 15, 35));
    setForeground(this, decodeColor(""));
    setTextColor(this, Color.WHITE);
    setEnabled(this, false);
    setHoverCursor(this, createHoverCursor(Cursor.HAND_CURSOR));
  }
  
  /**
   * Passes this and the listener to the cell 19 site, then returns this so calls can be chained
   * onto a factory result.
   */
  public CustomButton addCustomButtonActionListener(ActionListener actionListener) {
    addActionListener(this, actionListener);
    return this;
  }
  
  public static CustomButton createButton(String text) {
    return new CustomButton(text);
  }
  
  /**
   * On the first call cell 0 is empty, so a site is linked with the (Object,Object)void type and
   * stored. If linking throws a LinkageError, that error is stored instead and every later call
   * rethrows it without trying again. invokeExact works only because the declared types Object,
   * Object and void match the type that site() has already checked, so changing this signature
   * breaks the call at run time.
   */
  private static void setBackground(Object object0, Object object1) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    // Whatever the target throws, checked or not, leaves through pass unchanged. A stored link
    // error also comes out of get() inside this try, so it leaves the same way.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(object0, object1);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  /**
   * Caches the handle in cell 1. findStatic can fail with NoSuchMethodException or
   * IllegalAccessException; failure turns these into LinkageErrors so that they can be stored. A
   * stored error is thrown from get() into the calling helper's catch, so that helper's own cell
   * also stores it.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup().findStatic(CallBootstrap.class, "", bootstrapType()),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
  
  private static MethodType bootstrapType() {
    // The three Object parameters receive the three values each helper passes to site: the lookup,
    // the name and the expected MethodType.
    return MethodType.methodType(Object.class, new Class<?>[] {Object.class, Object.class, Object.class});
  }
  
  private static MethodType voidObjectObjectType() {
    return MethodType.methodType(void.class, new Class<?>[] {Object.class, Object.class});
  }
  
  /**
   * Same link-then-invoke pattern as setBackground, kept in cell 2.
   */
  private static void setBorder(Object object0, Object object1) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(object0, object1);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  /**
   * Takes no arguments, so the (Border)-returning type has no parameters. The cast to Border is
   * what lets invokeExact match borderType's return type.
   */
  private static Border defaultBorder() {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", borderType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      return (Border) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  private static MethodType borderType() {
    return MethodType.methodType(Border.class, new Class<?>[] {});
  }
  
  /**
   * The parameter must stay a primitive boolean; a Boolean would not match voidObjectBooleanType
   * under invokeExact.
   */
  private static void setBorderPainted(Object object0, boolean boolean1) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBooleanType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(object0, boolean1);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  private static MethodType voidObjectBooleanType() {
    return MethodType.methodType(void.class, new Class<?>[] {Object.class, boolean.class});
  }
  
  /**
   * Same boolean pattern, cell 5; each boolean helper gets its own site even though the types are
   * equal.
   */
  private static void setContentAreaFilled(Object object0, boolean boolean1) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBooleanType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(object0, boolean1);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  /**
   * Same boolean pattern, cell 6.
   */
  private static void setFocusPainted(Object object0, boolean boolean1) {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBooleanType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(object0, boolean1);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  /**
   * Same boolean pattern, cell 7.
   */
  private static void setOpaque(Object object0, boolean boolean1) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBooleanType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(object0, boolean1);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  /**
   * Same boolean pattern, cell 8.
   */
  private static void setRolloverEnabled(Object object0, boolean boolean1) {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBooleanType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(8, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(object0, boolean1);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  /**
   * Object pair pattern, cell 9; it receives the Cursor produced by cell 10.
   */
  private static void setCursor(Object object0, Object object1) {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) {
      try {
        linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(9, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(object0, object1);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  /**
   * Cell 10. The int stays primitive to match cursorIntType, and the cast to Cursor matches its
   * return type.
   */
  private static Cursor createCursor(int cursor) {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) {
      try {
        linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cursorIntType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(10, null, error);
      }
    }
    try {
      return (Cursor) ((CallSite) linked.get()).getTarget().invokeExact(cursor);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  private static MethodType cursorIntType() {
    return MethodType.methodType(Cursor.class, new Class<?>[] {int.class});
  }
  
  /**
   * Object pair pattern, cell 11; it receives the Border from cell 12.
   */
  private static void setEmptyBorder(Object object0, Object object1) {
    Linkage linked = Linkage.cells.get(11);
    if (linked == null) {
      try {
        linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(11, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(object0, object1);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  /**
   * Cell 12. The four ints are passed in order, so the text constructor's call invokes the target
   * with (15, 35, 15, 35).
   */
  private static Border createEmptyBorder(int int0, int int1, int int2, int int3) {
    Linkage linked = Linkage.cells.get(12);
    if (linked == null) {
      try {
        linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fourIntBorderType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(12, null, error);
      }
    }
    try {
      return (Border) ((CallSite) linked.get()).getTarget().invokeExact(int0, int1, int2, int3);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  private static MethodType fourIntBorderType() {
    return MethodType.methodType(Border.class, new Class<?>[] {int.class, int.class, int.class, int.class});
  }
  
  /**
   * Object pair pattern, cell 13.
   */
  private static void setForeground(Object object0, Object object1) {
    Linkage linked = Linkage.cells.get(13);
    if (linked == null) {
      try {
        linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(13, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(object0, object1);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  /**
   * The parameter is declared Object, so a String argument arrives as Object and matches
   * colorObjectType exactly.
   */
  private static Color decodeColor(Object object0) {
    Linkage linked = Linkage.cells.get(14);
    if (linked == null) {
      try {
        linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", colorObjectType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(14, null, error);
      }
    }
    try {
      return (Color) ((CallSite) linked.get()).getTarget().invokeExact(object0);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  private static MethodType colorObjectType() {
    return MethodType.methodType(Color.class, new Class<?>[] {Object.class});
  }
  
  /**
   * Object pair pattern, cell 15.
   */
  private static void setTextColor(Object object0, Object object1) {
    Linkage linked = Linkage.cells.get(15);
    if (linked == null) {
      try {
        linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(15, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(object0, object1);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  /**
   * Boolean pattern, cell 16.
   */
  private static void setEnabled(Object object0, boolean boolean1) {
    Linkage linked = Linkage.cells.get(16);
    if (linked == null) {
      try {
        linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectBooleanType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(16, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(object0, boolean1);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }

  /**
   * Object pair pattern, cell 17; it receives the Cursor from cell 18.
   */
  private static void setHoverCursor(Object object0, Object object1) {
    Linkage linked = Linkage.cells.get(17);
    if (linked == null) {
      try {
        linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(17, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(object0, object1);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }

  /**
   * Cell 18 links separately from cell 10 even though both use cursorIntType.
   */
  private static Cursor createHoverCursor(int cursor) {
    Linkage linked = Linkage.cells.get(18);
    if (linked == null) {
      try {
        linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cursorIntType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(18, null, error);
      }
    }
    try {
      return (Cursor) ((CallSite) linked.get()).getTarget().invokeExact(cursor);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }

  /**
   * Cell 19, the last slot in the array.
   */
  private static void addActionListener(Object object0, Object object1) {
    Linkage linked = Linkage.cells.get(19);
    if (linked == null) {
      try {
        linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(19, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(object0, object1);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }
  
  // Lazily linked call sites, one cached result or linkage error per cell.
  private static final class Linkage {
    /**
     * Twenty slots; indexes 0 to 19 are each owned by exactly one method above. A new helper needs
     * a new index and a larger array, or get throws IndexOutOfBoundsException.
     */
    private static final AtomicReferenceArray<Linkage> cells =
        new AtomicReferenceArray<Linkage>(20);
    
    /**
     * Holds a CallSite, or in cell 1 a MethodHandle; it is null when the link failed.
     */
    private final Object value;
    
    /**
     * Non-null only when linking failed; get() then throws it instead of returning value.
     */
    private final LinkageError error;
    
    private Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    // First writer wins; later callers get the stored cell.
    private static Linkage keep(int index, Object value, LinkageError error) {
      // Suppose two threads both find a cell empty and both link. compareAndSet stores the first
      // result and discards the second, and both then read back the stored cell, so all callers
      // share one site.
      cells.compareAndSet(index, null, new Linkage(value, error));
      return cells.get(index);
    }
    
    private Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }
    
    /**
     * The args are lookup, name and type, so args[2] is the MethodType that the target must equal
     * exactly. This check is what allows the callers to use invokeExact.
     */
    private static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object result = bootstrap.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) result).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      } catch (Error error) {
        // Errors, including LinkageErrors from the bootstrap, pass through as they are so that
        // callers can cache them.
        throw error;
      } catch (Throwable t) {
        // ClassCastException, WrongMethodTypeException and any other non-Error are wrapped.
        // BootstrapMethodError is a LinkageError, so the caller's catch stores it as well.
        throw new BootstrapMethodError(t);
      }
    }
    
    private static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error error) {
        throw error;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }
    
    /**
     * A cause that is already a LinkageError is returned as it is. Otherwise the type is mapped:
     * for example, a NoSuchMethodException becomes a NoSuchMethodError with the same message, and
     * an unmatched type falls back to IncompatibleClassChangeError.
     */
    private static LinkageError failure(ReflectiveOperationException t) {
      if (t.getCause() instanceof LinkageError) {
        return (LinkageError) t.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(t.getMessage());
      if (t instanceof IllegalAccessException) {
        error = new IllegalAccessError(t.getMessage());
      }
      if (t instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(t.getMessage());
      }
      if (t instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(t.getMessage());
      }
      // The cause is the original cause when one exists, and otherwise the reflective exception
      // itself.
      error.initCause(t.getCause() == null ? t : t.getCause());
      return error;
    }
    
    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      // The declared RuntimeException return value never comes back. It exists so that callers can
      // write throw pass(e) and the compiler accepts it as the end of the method.
      throw (T) t;
    }
  }
}
