/*
 * Gives a JavaFX Button a hover graphic. setHoverGraphic reads the button's node through one
 * runtime-linked call, then passes a MOUSE_ENTERED handler holding the hover node and a
 * MOUSE_EXITED handler holding the earlier node to two more linked calls. Each call site is
 * created on first use from a bootstrap handle found on CallBootstrap. Its CallSite, or the
 * LinkageError from linking it, is cached in one slot of the static Linkage.cells array, so all
 * buttons share the linked sites and a failed link keeps failing.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;

/**
 * A button with a hover graphic
 */
public class HoverButton extends Button
{

	public HoverButton()
	{
		super();
	}

	public void setHoverGraphic(final Node hoverGraphic)
	{
		// The node is read before either handler is built, so the exited handler gets the graphic
		// as it stood when this method was called, not the hover graphic.
		final Node graphic = currentGraphic(this);
		// Each call creates a new pair of handler objects; nothing in this method removes the
		// handlers from an earlier call.
		addEnteredHandler(this, MouseEvent.MOUSE_ENTERED, new HoverEnteredHandler(this, this, hoverGraphic));
		addExitedHandler(this, MouseEvent.MOUSE_EXITED, new HoverExitedHandler(this, this, graphic));
	}

	static private Node currentGraphic(Object arg0)
	{
		// Slot 0: the Node cast and the Object argument make the invokeExact type (Object)Node,
		// the same type nodeType() gives and bootstrap() verifies.
		Linkage site = Linkage.cells.get(0);
		if (site == null)
		{
			try
			{
				site = Linkage.keep(0, Linkage.bootstrap(lookupHandle(), MethodHandles.lookup(), "", nodeType()), null);
			}
			catch (LinkageError e)
			{
				site = Linkage.keep(0, null, e);
			}
		}
		try
		{
			return (Node) ((CallSite) site.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable x)
		{
			throw Linkage.rethrow(x);
		}
	}

	static private MethodHandle lookupHandle()
	{
		// Slot 1 holds the bootstrap handle used to link slots 0, 2 and 3. A failed reflective
		// lookup is mapped to a LinkageError by failure() and cached, so every later call throws
		// it.
		Linkage site = Linkage.cells.get(1);
		if (site == null)
		{
			try
			{
				site = Linkage.keep(1, MethodHandles.lookup().findStatic(CallBootstrap.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException e)
			{
				site = Linkage.keep(1, null, Linkage.failure(e));
			}
			catch (LinkageError e)
			{
				site = Linkage.keep(1, null, e);
			}
		}
		return (MethodHandle) site.get();
	}

	static private MethodType bootstrapType()
	{
		return MethodType.methodType(Object.class, Object.class, Object.class, Object.class);
	}

	static private MethodType nodeType()
	{
		return MethodType.methodType(Node.class, Object.class);
	}

	static private void addEnteredHandler(Object arg0, Object arg1, Object arg2)
	{
		// Slot 2: the call is a statement with three Object arguments, matching the void type from
		// voidType() that invokeExact requires.
		Linkage site = Linkage.cells.get(2);
		if (site == null)
		{
			try
			{
				site = Linkage.keep(2, Linkage.bootstrap(lookupHandle(), MethodHandles.lookup(), "", voidType()), null);
			}
			catch (LinkageError e)
			{
				site = Linkage.keep(2, null, e);
			}
		}
		try
		{
			((CallSite) site.get()).getTarget().invokeExact(arg0, arg1, arg2);
		}
		catch (Throwable x)
		{
			throw Linkage.rethrow(x);
		}
	}

	static private MethodType voidType()
	{
		return MethodType.methodType(Void.TYPE, Object.class, Object.class, Object.class);
	}

	static private void addExitedHandler(Object arg0, Object arg1, Object arg2)
	{
		// This uses the same voidType() as slot 2 but is linked separately in slot 3, so the two
		// registrations can resolve to different targets.
		Linkage site = Linkage.cells.get(3);
		if (site == null)
		{
			try
			{
				site = Linkage.keep(3, Linkage.bootstrap(lookupHandle(), MethodHandles.lookup(), "", voidType()), null);
			}
			catch (LinkageError e)
			{
				site = Linkage.keep(3, null, e);
			}
		}
		try
		{
			((CallSite) site.get()).getTarget().invokeExact(arg0, arg1, arg2);
		}
		catch (Throwable x)
		{
			throw Linkage.rethrow(x);
		}
	}

	static final private class Linkage
	{
		/**
		 * Four slots: 0 for the graphic read, 1 for the bootstrap handle, and 2 and 3 for the two
		 * handler calls.
		 */
		final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(4);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error)
		{
			this.value=value;
			this.error=error;
		}

		static Linkage keep(int cellNo, Object value, LinkageError error)
		{
			// If two threads link the same slot at once, the compareAndSet keeps only the first
			// result, and both return that one.
			cells.compareAndSet(cellNo, null, new Linkage(value, error));
			return cells.get(cellNo);
		}

		Object get()
		{
			// A stored link failure is thrown again on every access, so the call is never retried.
			if (error != null)
			{
				throw error;
			}

			return value;
		}

		static Object bootstrap(MethodHandle bootstrap, Object... args)
		{
			Object site;

			try
			{
				site=bootstrap.invokeWithArguments(args);
				if (!(site instanceof CallSite))
				{
					throw new ClassCastException();
				}

				// The target must have exactly the MethodType in args[2]; otherwise the later
				// invokeExact would fail, so the mismatch is reported here as a
				// BootstrapMethodError.
				if (!((CallSite)site).getTarget().type().equals(args[2]))
				{
					throw new WrongMethodTypeException();
				}

				return site;
			}
			catch (Error e2)
			{
				// Errors are rethrown untouched, while other throwables are wrapped in
				// BootstrapMethodError so that the callers' LinkageError catch blocks record them.
				throw e2;
			}
			catch (Throwable e)
			{
				throw new BootstrapMethodError(e);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args)
		{
			try
			{
				if (bootstrap.type().parameterCount()<2||bootstrap.type().parameterType(0)!=MethodHandles.Lookup.class)
				{
					throw new BootstrapMethodError();
				}

				// identity of the class in args[2] converts the bootstrap's result to that class
				// before it is returned.
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			}
			catch (Error e2)
			{
				throw e2;
			}
			catch (Throwable e3)
			{
				throw new BootstrapMethodError(e3);
			}
		}

		static LinkageError failure(ReflectiveOperationException ex)
		{
			LinkageError error;

			// A cause that is already a LinkageError is reused. Otherwise IllegalAccessException,
			// NoSuchMethodException and NoSuchFieldException map to the matching Error, and any
			// other exception maps to IncompatibleClassChangeError.
			if (ex.getCause() instanceof LinkageError)
			{
				return (LinkageError)ex.getCause();
			}

			error = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				error = new IllegalAccessError(ex.getMessage());
			}

			if (ex instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(ex.getMessage());
			}

			if (ex instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(ex.getMessage());
			}

			error.initCause(ex.getCause() == null ? ex : ex.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T
		{
			// The unchecked cast lets checked exceptions from the target escape without being
			// declared; callers throw the declared return value only to end their own method.
			throw (T)x;
		}
	}
}
