/*
 * Keeps an error message string and a log4j Logger for a reporter. On construction it also creates
 * a LoggingPrintStream from the reporter and System.err and hands it to a setter. Setting and
 * reading the messages, getting loggers and handing over that stream all go through private static
 * helpers. Each helper links its own call site on first use, using a bootstrap method on
 * CallBootstrap, and then calls the target with invokeExact. The sites sit in slots 0 and 2 to 7
 * of a shared Linkage array, and slot 1 caches the bootstrap handle. Each helper's casts and
 * argument types must match the MethodType its slot was linked with.
 */
package jaltebex;

import fr.soldania.core.Main;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.log4j.Logger;

public class ErrorReporter
{
	private Logger log = null;
	private String ExceptionMessages = "";

	// Stores the messages through the linked call site and hands them back.
	static String writeMessages(ErrorReporter reporter, String messages)
	{
		setMessages(reporter, messages);
		return messages;
	}

	/**
	 * The messages call and the assignment of log both run before the reporter is passed to the
	 * LoggingPrintStream. The messages value comes from concatMessage with an empty first operand.
	 */
	public ErrorReporter(String message)
	{
		setMessages(this, concatMessage("", message));
		// The Logger comes from passing Main.class, declared as Object, through the slot 3 site.
		this.log = loggerFor(Main.class);
		setErrorStream(new LoggingPrintStream(this, System.err));
	}

	public String getExceptionMessages()
	{
		return readMessages(this);
	}

	/**
	 * Uses slot 6. readLogger below uses slot 7 with the same (Object)Logger type, but each slot
	 * links and caches its own call site.
	 */
	public Logger getLogger()
	{
		return loggerOf(this);
	}

	static Logger readLogger(ErrorReporter reporter)
	{
		return loggerOfReporter(reporter);
	}

	/**
	 * Slot 0. The invokeExact call stands alone with no cast, so its symbolic return type is void,
	 * matching (Object,String)void from siteType1. Assigning or casting the result would make
	 * invokeExact throw WrongMethodTypeException.
	 */
	private static void setMessages(Object param1, String param2) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
			} catch (LinkageError error) {
				// A link failure is stored in the slot, and each later call rethrows it from get.
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			((CallSite)linked.get()).getTarget().invokeExact(param1, param2);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	/**
	 * Slot 1 is shared by every site helper in this class. A failure here comes out as a
	 * LinkageError, which the calling helper catches and stores in its own slot as well.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CallBootstrap.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException localReflectiveOperationException) {
				// Converts the reflective failure into a LinkageError so it can be cached and
				// rethrown like the other errors.
				linked = Linkage.keep(1, null, Linkage.failure(localReflectiveOperationException));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle)linked.get();
	}

	private static MethodType bootstrapType()
	{
		MethodType localMethodType = MethodType.methodType(Object.class, new Class[] { Object.class, Object.class, Object.class });

		return localMethodType;
	}

	private static MethodType siteType1()
	{
		MethodType localMethodType = MethodType.methodType(Void.TYPE, new Class[] { Object.class, String.class });

		return localMethodType;
	}

	/**
	 * Slot 2, type (Object,Object)String. Both operands are declared Object so that invokeExact
	 * sees the linked parameter types exactly.
	 */
	private static String concatMessage(Object param1, Object param2) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(param1, param2);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType siteType2()
	{
		MethodType localMethodType = MethodType.methodType(String.class, new Class[] { Object.class, Object.class });

		return localMethodType;
	}

	/**
	 * Slot 3, type (Object)Logger. The constructor reaches it with Main.class.
	 */
	private static Logger loggerFor(Object param1) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (Logger)((CallSite)linked.get()).getTarget().invokeExact(param1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType siteType3()
	{
		MethodType localMethodType = MethodType.methodType(Logger.class, new Class[] { Object.class });

		return localMethodType;
	}

	/**
	 * Slot 4, type (Object)void. As in setMessages, the bare statement form gives invokeExact a
	 * void return type.
	 */
	private static void setErrorStream(Object param1) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			((CallSite)linked.get()).getTarget().invokeExact(param1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType siteType4()
	{
		MethodType localMethodType = MethodType.methodType(Void.TYPE, new Class[] { Object.class });

		return localMethodType;
	}

	/**
	 * Slot 5, type (Object)String. The String cast is needed for invokeExact to match.
	 */
	private static String readMessages(Object param1) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String)((CallSite)linked.get()).getTarget().invokeExact(param1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType siteType5()
	{
		MethodType localMethodType = MethodType.methodType(String.class, new Class[] { Object.class });

		return localMethodType;
	}

	/**
	 * Slot 6 reuses siteType3 but links a separate site from slots 3 and 7.
	 */
	private static Logger loggerOf(Object param1) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (Logger)((CallSite)linked.get()).getTarget().invokeExact(param1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static Logger loggerOfReporter(Object param1) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (Logger)((CallSite)linked.get()).getTarget().invokeExact(param1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	// Lazily linked call sites and the bootstrap handle, cached once per slot.
	private static final class Linkage {
		/**
		 * Eight slots: index 1 holds the bootstrap handle and each other index holds one call
		 * site. A new helper needs a free index, which means a larger array.
		 */
		static final AtomicReferenceArray<Linkage> cells = 
				new AtomicReferenceArray<>(8);

		final Object value;

		final LinkageError error;

		Linkage(Object param1, LinkageError param2) {
			this.value = param1;
			this.error = param2;
		}

		/**
		 * compareAndSet keeps only the first entry stored. Rereading the slot hands racing threads
		 * that same entry, whether it is a site or an error.
		 */
		static Linkage keep(int param1, Object param2, LinkageError param3) {
			Linkage val = new Linkage(param2, param3);

			Linkage.cells.compareAndSet(param1, null, val);

			return Linkage.cells.get(param1);
		}

		Object get() {
			if (this.error != null) {
				throw this.error;
			}

			return this.value;
		}

		/**
		 * The third vararg must be the expected MethodType. The target's type is compared with it,
		 * and a mismatch throws WrongMethodTypeException.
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
		 * Rejects bootstraps with fewer than two parameters or a first parameter other than
		 * Lookup. The result is then cast through an identity handle on the class in the third
		 * argument.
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
			} catch (Error error_tmp) {
				throw error_tmp; } catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * For example, an IllegalAccessException with no cause becomes an IllegalAccessError with
		 * its message and that exception as the cause. A LinkageError cause is returned directly.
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
			// The cast to X is unchecked and erased, so the throwable propagates unchanged,
			// checked or not. Callers write throw pass(t) so the compiler sees the branch end, and
			// no RuntimeException is ever returned.
			throw (X) param1;
		}
	}
}
