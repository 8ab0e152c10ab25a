/*
 * Moves a JavaFX stage while the mouse is dragged, and every read and write of drag state goes
 * through method-handle call sites that are linked on first use. The raw handle(Event) casts the
 * event to MouseEvent and sends it through call site 0. handle(MouseEvent) checks each axis
 * against the screen size captured at construction and repositions a stage taken from the owner.
 * Each static helper links its own call site through the shared bootstrap handle, then caches that
 * site, or the LinkageError met while linking, in a fixed slot of Linkage.cells so later calls
 * reuse it.
 */
package jaltebex;

import java.lang.invoke.CallSite;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

/**
 * Raw EventHandler, so handle(Event) is the interface method the event system calls; the owner and
 * screen bounds are fixed at construction and shared by every event this handler receives.
 */
class DragHandler implements EventHandler {

   /**
    * The cast runs before dispatch, so an event that is not a MouseEvent fails here with
    * ClassCastException instead of reaching the linked target.
    */
   public void handle(Event e) {

      dispatch(DragHandler.this, (MouseEvent)e);

   }

   public void handle(MouseEvent e) {

      // The deltas are the values from sceneX and sceneY minus the owner's anchors; they serve
      // only in the bounds test and not in the new position.
      double deltaX = sceneX(e) - anchorX(owner);
      double deltaY = sceneY(e) - anchorY(owner);
        // An axis moves when its delta lies between 0 and screen size minus stage size, or when
        // the owner's movable flag for that axis is true. Example: screenWidth 1920, stage width
        // 800, deltaX 500 passes since 500 <= 1120; with screenX 700 and startX 200 the stage goes
        // to x 500. With deltaX -10 and the flag false, x stays where it is.
        if ((deltaX >= 0 && deltaX <= screenWidth - stageWidth(ownerStage(owner))) || (isMovableX(owner))) {
                    // The new position is the screen coordinate minus the owner's start offset,
                    // independent of the delta just tested.
                    setStageX(ownerWindow(owner), (screenX(e)-startX(owner)));}
        // Y is tested and set separately from X, so one drag can move one axis while the other is
        // held at its edge.
        if ((deltaY >= 0 && deltaY <= screenHeight - stageHeight(ownerFrame(owner))) || (isMovableY(owner))) {
                    setStageY(ownerPanel(owner), (screenY(e)-startY(owner)));}
   }

   /**
    * Screen size in pixels, final and set once, so it is not refreshed if the display changes
    * after construction.
    */
   final int screenHeight;

   final int screenWidth;

   /**
    * Passed as the receiver to every getter and setter call site; it is never read directly.
    */
   final StageDragger owner;

	DragHandler(StageDragger owner, int screenWidth, int screenHeight) {
        this.owner = owner;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
	}

   /**
    * Links call site 0 with handlerType on first use and invokes its target with this handler and
    * the event; once a linkage failure is cached, Linkage.get rethrows it on every later call.
    */
   private static void dispatch(Object owner,Object event) {
	   Linkage site=Linkage.cells.get(0);
	   if (site == null)
		   try {
			   // Linkage.site wraps any non-Error bootstrap failure in BootstrapMethodError, which
			   // is a LinkageError, so this catch caches it too.
			   site=Linkage.keep(0, Linkage.site(bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", handlerType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(0,null,failed);
		   }
	   // invokeExact requires the static argument and return types to equal handlerType exactly:
	   // two Objects and no result.
	   try {
		   ((CallSite)site.get()).getTarget().invokeExact(owner,event);
	   } catch(Error|RuntimeException p) {
		   // Unchecked throwables propagate unchanged; checked ones go through Linkage.pass so
		   // this method needs no throws clause.
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   /**
    * Resolves the static bootstrap method on CallBootstrap once and caches the handle in slot 1;
    * every helper fetches it before linking its own site.
    */
   private static final java.lang.invoke.MethodHandle bootstrap() {
	   Linkage site=Linkage.cells.get(1);
	   if (site == null)
		   try {
			   site=Linkage.keep(1,java.lang.invoke.MethodHandles.lookup().findStatic(CallBootstrap.class,"", bootstrapType()),null);
		   } catch (final ReflectiveOperationException rethrown) {
			   // Linkage.failure turns the reflective exception into the matching LinkageError,
			   // which is cached so the same error is thrown on each call.
			   site=Linkage.keep(1,null,Linkage.failure(rethrown));
		   } catch (final LinkageError failed) {
			   site=Linkage.keep(1,null,failed);
		   }
	   return (java.lang.invoke.MethodHandle) site.get();
   }

   private static java.lang.invoke.MethodType bootstrapType() {
	   // Matches the three arguments Linkage.site forwards, the lookup, the name and the requested
	   // type, all widened to Object.
	   return java.lang.invoke.MethodType.methodType(Object.class,new Class<?>[]{java.lang.Object.class, java.lang.Object.class, java.lang.Object.class});
   }

   private static java.lang.invoke.MethodType handlerType() {
	   // Site type for dispatch: two Object parameters, returning void.
	   return java.lang.invoke.MethodType.methodType(Void.TYPE,new Class<?>[]{java.lang.Object.class, java.lang.Object.class});
   }

   /**
    * Same lazy pattern as dispatch, in slot 2 with doubleGetterType. Every helper below differs
    * only in slot and type; slots must stay distinct, since a shared slot would hand one helper
    * another helper's cached target.
    */
   private static double sceneX(Object peer) {
	   Linkage site=Linkage.cells.get(2);
	   if (site == null)
		   try {
			   site=Linkage.keep(2, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.doubleGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(2,null,failed);
		   }
	   try {
		   // The (double) cast fixes the call's return type for invokeExact; without it the call
		   // type returns Object and the exact match with doubleGetterType fails with
		   // WrongMethodTypeException.
		   return (double)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   private static java.lang.invoke.MethodType doubleGetterType() {
	   // Getter shape: one Object parameter returning a primitive double.
	   return java.lang.invoke.MethodType.methodType(Double.TYPE,new Class<?>[]{java.lang.Object.class});
   }

   /**
    * Slot 3; subtracted from sceneX to form deltaX.
    */
   private static double anchorX(Object peer) {
	   Linkage site=Linkage.cells.get(3);
	   if (site == null)
		   try {
			   site=Linkage.keep(3, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.doubleGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(3,null,failed);
		   }
	   try {
		   return (double)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   private static double sceneY(Object peer) {
	   Linkage site=Linkage.cells.get(4);
	   if (site == null)
		   try {
			   site=Linkage.keep(4, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.doubleGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(4,null,failed);
		   }
	   try {
		   return (double)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   /**
    * Slot 5; subtracted from sceneY to form deltaY.
    */
   private static double anchorY(Object peer) {
	   Linkage site=Linkage.cells.get(5);
	   if (site == null)
		   try {
			   site=Linkage.keep(5, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.doubleGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(5,null,failed);
		   }
	   try {
		   return (double)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   /**
    * Slot 6; its result shrinks the allowed deltaX range.
    */
   private static double stageWidth(Object peer) {
	   Linkage site=Linkage.cells.get(6);
	   if (site == null)
		   try {
			   site=Linkage.keep(6, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.doubleGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(6,null,failed);
		   }
	   try {
		   return (double)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   /**
    * Slot 7, linked separately from ownerWindow, ownerFrame and ownerPanel, although each takes
    * the owner and returns a Stage.
    */
   private static Stage ownerStage(Object peer) {
	   Linkage site=Linkage.cells.get(7);
	   if (site == null)
		   try {
			   site=Linkage.keep(7, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.stageGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(7,null,failed);
		   }
	   try {
		   return (javafx.stage.Stage)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   private static java.lang.invoke.MethodType stageGetterType() {
	   // Stage getter shape; the call's cast must name Stage exactly to match it.
	   return java.lang.invoke.MethodType.methodType(Stage.class,new Class<?>[]{java.lang.Object.class});
   }

   /**
    * Slot 8; a true result lets X move even when the bounds test fails.
    */
   private static boolean isMovableX(Object peer) {
	   Linkage site=Linkage.cells.get(8);
	   if (site == null)
		   try {
			   site=Linkage.keep(8, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.booleanGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(8,null,failed);
		   }
	   try {
		   return (boolean)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   private static java.lang.invoke.MethodType booleanGetterType() {
	   // Boolean getter shape, returning the primitive so the (boolean) cast at the call matches.
	   return java.lang.invoke.MethodType.methodType(Boolean.TYPE,new Class<?>[]{java.lang.Object.class});
   }

   /**
    * Slot 9; value is passed as a primitive double so the call matches doubleSetterType exactly.
    */
   private static void setStageX(Object peer, double value) {
	   Linkage site=Linkage.cells.get(9);
	   if (site == null)
		   try {
			   site=Linkage.keep(9, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.doubleSetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(9,null,failed);
		   }
	   try {
		   ((CallSite)site.get()).getTarget().invokeExact(peer,value);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   private static java.lang.invoke.MethodType doubleSetterType() {
	   // Setter shape used by both setStageX and setStageY: Object and double, returning void.
	   return java.lang.invoke.MethodType.methodType(Void.TYPE,new Class<?>[]{java.lang.Object.class, Double.TYPE});
   }

   private static Stage ownerWindow(Object peer) {
	   Linkage site=Linkage.cells.get(10);
	   if (site == null)
		   try {
			   site=Linkage.keep(10, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.stageGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(10,null,failed);
		   }
	   try {
		   return (javafx.stage.Stage)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   /**
    * Slot 11; combined with startX to give the new X position.
    */
   private static double screenX(Object peer) {
	   Linkage site=Linkage.cells.get(11);
	   if (site == null)
		   try {
			   site=Linkage.keep(11, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.doubleGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(11,null,failed);
		   }
	   try {
		   return (double)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   /**
    * Slot 12; subtracted from screenX when X moves.
    */
   private static double startX(Object peer) {
	   Linkage site=Linkage.cells.get(12);
	   if (site == null)
		   try {
			   site=Linkage.keep(12, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.doubleGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(12,null,failed);
		   }
	   try {
		   return (double)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   /**
    * Slot 13; its result shrinks the allowed deltaY range.
    */
   private static double stageHeight(Object peer) {
	   Linkage site=Linkage.cells.get(13);
	   if (site == null)
		   try {
			   site=Linkage.keep(13, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.doubleGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(13,null,failed);
		   }
	   try {
		   return (double)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   private static Stage ownerFrame(Object peer) {
	   Linkage site=Linkage.cells.get(14);
	   if (site == null)
		   try {
			   site=Linkage.keep(14, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.stageGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(14,null,failed);
		   }
	   try {
		   return (javafx.stage.Stage)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   /**
    * Slot 15; a true result lets Y move even when the bounds test fails.
    */
   private static boolean isMovableY(Object peer) {
	   Linkage site=Linkage.cells.get(15);
	   if (site == null)
		   try {
			   site=Linkage.keep(15, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.booleanGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(15,null,failed);
		   }
	   try {
		   return (boolean)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   /**
    * Slot 16; mirrors setStageX for the vertical axis.
    */
   private static void setStageY(Object peer, double value) {
	   Linkage site=Linkage.cells.get(16);
	   if (site == null)
		   try {
			   site=Linkage.keep(16, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.doubleSetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(16,null,failed);
		   }
	   try {
		   ((CallSite)site.get()).getTarget().invokeExact(peer,value);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   private static Stage ownerPanel(Object peer) {
	   Linkage site=Linkage.cells.get(17);
	   if (site == null)
		   try {
			   site=Linkage.keep(17, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.stageGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(17,null,failed);
		   }
	   try {
		   return (javafx.stage.Stage)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   private static double screenY(Object peer) {
	   Linkage site=Linkage.cells.get(18);
	   if (site == null)
		   try {
			   site=Linkage.keep(18, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.doubleGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(18,null,failed);
		   }
	   try {
		   return (double)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   /**
    * Slot 19, the highest index in cells.
    */
   private static double startY(Object peer) {
	   Linkage site=Linkage.cells.get(19);
	   if (site == null)
		   try {
			   site=Linkage.keep(19, Linkage.site(DragHandler.bootstrap(),java.lang.invoke.MethodHandles.lookup(), "", DragHandler.doubleGetterType()),null);
		   }
		   catch (final LinkageError failed) {
			   site=Linkage.keep(19,null,failed);
		   }
	   try {
		   return (double)((CallSite)site.get()).getTarget().invokeExact(peer);
	   } catch(Error|RuntimeException p) {
		   throw p;
	   } catch(Throwable p) {
		   throw Linkage.pass(p);
	   }
   }

   // One cell per call site: holds the linked value or the linkage error met while linking it.
   private static final class Linkage {
	   /**
	    * Twenty slots, indexed 0 to 19 by the helpers above; a new call site needs a larger array
	    * and an unused index.
	    */
	   static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(20);

	   Linkage(final Object value,final LinkageError error) {
		   this.value = value;
		   this.error = error;
	   }

	   /**
	    * Installs the new cell only when the slot is still empty and then returns whatever the
	    * slot holds, so threads that race to link the same site all use the first stored result,
	    * value or error.
	    */
	   static Linkage keep(final int cell, final Object value, final LinkageError error) {
		   cells.compareAndSet(cell,null,new Linkage(value,error));
		   return cells.get(cell);
	   }

	   /**
	    * The error is checked first, so a cell holding a failure throws that same LinkageError on
	    * every use.
	    */
	   Object get() {
		   if (this.error != null)
			   throw this.error;
		   return this.value;
	   }

	   /**
	    * Invokes the bootstrap with the lookup, name and requested type and returns the resulting
	    * call site after validating it.
	    */
	   static Object site(java.lang.invoke.MethodHandle bootstrap,Object... arguments) {
		   try {
			   final Object o=bootstrap.invokeWithArguments(arguments);
			   // The result must be a CallSite whose target type equals the requested type in
			   // arguments[2]; otherwise the exception raised here is wrapped below.
			   if (!(o instanceof java.lang.invoke.CallSite))
				   throw new ClassCastException();
			   if (!((java.lang.invoke.CallSite)o).getTarget().type().equals(arguments[2]))
				   throw new java.lang.invoke.WrongMethodTypeException();
			   return o;
		   } catch(Error p) {
			   throw p;
		   } catch(Throwable t) {
			   // Wrapping in BootstrapMethodError keeps every failure a LinkageError, which the
			   // callers catch and cache.
			   throw new BootstrapMethodError(t);
		   }
	   }

	   static Object constant(java.lang.invoke.MethodHandle bootstrap,Object... arguments) {
		   try {
			   // Requires a bootstrap taking at least two parameters with a Lookup first; the
			   // result is then passed through an identity handle on the class in arguments[2],
			   // which casts it to that type.
			   if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
				   throw new BootstrapMethodError();
			   return java.lang.invoke.MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
		   } catch(Error p) {
			   throw p;
		   } catch(Throwable t) {
			   throw new BootstrapMethodError(t);
		   }
	   }

	   static LinkageError failure(ReflectiveOperationException rethrown) {
		   // A cause that is already a LinkageError is returned as is; otherwise the exception
		   // type picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
		   // IncompatibleClassChangeError for any other kind.
		   if (rethrown.getCause() instanceof LinkageError)
			   return (LinkageError)rethrown.getCause();
		   LinkageError t=new IncompatibleClassChangeError(rethrown.getMessage());
		   if (rethrown instanceof IllegalAccessException)
			   t=new IllegalAccessError(rethrown.getMessage());
		   if (rethrown instanceof NoSuchMethodException)
			   t=new NoSuchMethodError(rethrown.getMessage());
		   if (rethrown instanceof NoSuchFieldException)
			   t=new NoSuchFieldError(rethrown.getMessage());
		   // The cause points at the original cause when there is one, else at the reflective
		   // exception itself.
		   t.initCause(rethrown.getCause() == null ? rethrown : rethrown.getCause());
		   return t;
	   }

	   /**
	    * T is erased, so the cast is unchecked and the throwable leaves as given, even if checked;
	    * the RuntimeException return type lets callers write throw before it.
	    */
	   static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T { throw (T)thrown; }

	   /**
	    * Callers above pass either a value with a null error or a null value with an error.
	    */
	   final Object value;
	   final LinkageError error;
   }
}
