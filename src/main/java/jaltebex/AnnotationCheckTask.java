/*
 * Checks that a class obtained from this task carries the _0jhS annotation, throwing when it does
 * not. Three runtime-linked calls feed each other in order: the first maps this task to an object
 * that is cast to Constructor, the second maps that object to a Class, and the third looks up
 * _0jhS on that class. Each call site is linked on first use by passing a lookup, an empty name
 * and its MethodType to a bootstrap handle found on CallBootstrap. The resulting CallSite, or the
 * LinkageError from linking it, is cached in one slot of Linkage.cells, so a failed link is thrown
 * again on every later call instead of being retried.
 */
package jaltebex;

import java.lang.annotation.Annotation;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class AnnotationCheckTask extends AttributeHolder
{
	/**
	 * Passes all five arguments unchanged to AttributeHolder.
	 */
	public AnnotationCheckTask(HashMap callback, Object source, String path, ClassLoader cl, Object[] template)
	{
		super(callback, source, path, cl, template);
	}

	/**
	 * Fails unless the class of the current constructor carries the _0jhS annotation.
	 */
	@Override
	public void run()
		throws Exception
	{
		// When the flag is set the check is skipped
		if (assertionsDisabled)
		{
			// The static field declared at the bottom of this class starts false, so the check
			// runs unless other code sets it.
			return;
		}

		// The linked call receives this task, and its result is cast to Constructor, so any other
		// result type fails here with ClassCastException.
		final Constructor cons = (Constructor)currentConstructor(this);

		final Annotation annotation = annotationOf(declaringClass(cons), _0jhS.class);

		// A null from the linked lookup counts as a missing annotation; the thrown exception has
		// an empty message.
		if (annotation == null)
		{
			throw new Exception("");
		}
	}

	static private Object currentConstructor(Object arg0)
	{
		// Slot 0 holds this call site. If lookupHandle() throws its own cached LinkageError, that
		// error is caught below and stored here too, so the failure sticks to this slot as well.
		Linkage site = Linkage.cells.get(0);
		if (site == null)
		{
			try
			{
				site = Linkage.keep(0, Linkage.bootstrap(lookupHandle(), MethodHandles.lookup(), "", objectType()), null);
			}
			catch (LinkageError e)
			{
				site = Linkage.keep(0, null, e);
			}
		}
		try
		{
			// The Object cast and the Object argument give invokeExact the exact type
			// (Object)Object, which bootstrap() has already checked against objectType(), so the
			// exact call cannot hit a type mismatch.
			return (Object) ((CallSite) site.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable x)
		{
			throw Linkage.rethrow(x);
		}
	}

	static private MethodHandle lookupHandle()
	{
		// Slot 1 caches the bootstrap handle shared by all three call sites. A reflective lookup
		// failure is converted by failure() into the matching LinkageError and stored.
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

	static private MethodType objectType()
	{
		return MethodType.methodType(Object.class, Object.class);
	}

	static private Annotation annotationOf(Object arg0, Object arg1)
	{
		Linkage site = Linkage.cells.get(2);
		if (site == null)
		{
			try
			{
				site = Linkage.keep(2, Linkage.bootstrap(lookupHandle(), MethodHandles.lookup(), "", annotationType()), null);
			}
			catch (LinkageError e)
			{
				site = Linkage.keep(2, null, e);
			}
		}
		try
		{
			// The Annotation cast and the two Object arguments match annotationType() exactly, as
			// invokeExact requires.
			return (Annotation) ((CallSite) site.get()).getTarget().invokeExact(arg0, arg1);
		}
		catch (Throwable x)
		{
			throw Linkage.rethrow(x);
		}
	}

	static private MethodType annotationType()
	{
		return MethodType.methodType(Annotation.class, Object.class, Object.class);
	}

	static private Class declaringClass(Object arg0)
	{
		Linkage site = Linkage.cells.get(3);
		if (site == null)
		{
			try
			{
				site = Linkage.keep(3, Linkage.bootstrap(lookupHandle(), MethodHandles.lookup(), "", classType()), null);
			}
			catch (LinkageError e)
			{
				site = Linkage.keep(3, null, e);
			}
		}
		try
		{
			// Slot 3: the Class cast fixes the return type so that it equals classType().
			return (Class) ((CallSite) site.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable x)
		{
			throw Linkage.rethrow(x);
		}
	}

	static private MethodType classType()
	{
		return MethodType.methodType(java.lang.Class.class, Object.class);
	}

	static final private class Linkage
	{
		/**
		 * One slot per linked item, with indexes 0 to 3 hard-wired in the methods above, so adding
		 * a call site needs a new index and a longer array.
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
			// Only the first Linkage stored in a slot survives. A thread that loses the race gets
			// the winner's entry back, so all threads share one call site or one error.
			cells.compareAndSet(cellNo, null, new Linkage(value, error));
			return cells.get(cellNo);
		}

		Object get()
		{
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

				// args[2] is the MethodType the caller will pass to invokeExact. Rejecting any
				// other target type here turns a mismatch into a BootstrapMethodError at link
				// time.
				if (!((CallSite)site).getTarget().type().equals(args[2]))
				{
					throw new WrongMethodTypeException();
				}

				return site;
			}
			catch (Error e2)
			{
				// Errors pass through as they are. Every other throwable, including the
				// ClassCastException and WrongMethodTypeException thrown above, becomes a
				// BootstrapMethodError, which the callers' LinkageError handlers store.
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

				// Passing the bootstrap result through identity of the class in args[2] converts
				// it to that class, or fails and is wrapped as a BootstrapMethodError.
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

			// A LinkageError already present as the cause is returned unchanged. Otherwise the
			// error type follows the exception class, defaulting to IncompatibleClassChangeError;
			// for example, a NoSuchMethodException becomes a NoSuchMethodError whose cause is that
			// exception.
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

		/**
		 * T is inferred as RuntimeException at each call site, so checked throwables leave without
		 * a throws clause. The RuntimeException return type lets callers write throw rethrow(x) to
		 * end the method.
		 */
		static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T
		{
			throw (T)x;
		}
	}

	static private MethodType bootstrapType()
	{
		return MethodType.methodType(Object.class, Object.class, Object.class, Object.class);
	}

	public static boolean assertionsDisabled;
}
