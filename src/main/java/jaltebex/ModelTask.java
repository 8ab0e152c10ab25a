/*
 * Runs one update step for its owning UpdateThread: it builds a target path from a base constant,
 * an OS segment, the game name and the API name, then handles any files listed for that path and,
 * when the owner supplies a URL, downloads into that path and extracts it with a bundled resource.
 * Every operation in execute, and call itself, goes through a private static helper that links a
 * CallSite on first use through a bootstrap handle and then invokes its target with invokeExact.
 * The linked sites live in one static array of 43 cells shared by all instances and threads, and
 * each helper owns a fixed cell, so only the first stored result or failure per cell is kept and
 * reused. The path is built before either branch runs, because both the listing and the download
 * use the same File.
 */
package jaltebex;

import fr.soldania.model.APIModel;
import fr.soldania.model.GameModel;

import java.io.File;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.log4j.Logger;

/**
 * Implements the raw Callable type, so call returns Object and may throw any Exception.
 */
class ModelTask implements Callable
{
	/**
	 * The only instance state, set once; execute passes it to the linked helpers to obtain the API
	 * model, the file list, the URL, the progress bar and the logger sources.
	 */
	final UpdateThread owner;

	ModelTask(UpdateThread owner)
	{
		this.owner = owner;
	}

	/**
	 * Delegates through call-site cell 42 with this task as the only argument and returns whatever
	 * that target yields, typed as Void; any throwable from the target escapes unchecked through
	 * Linkage.pass rather than being wrapped.
	 */
	@Override
	public Object call() throws Exception
	{
		return invokeCall(this);
	}

	/**
	 * Returns null on every path that completes; an exception from any linked step propagates and
	 * stops the remaining steps, so a failure while listing files also prevents the download
	 * branch.
	 */
	public Void execute() throws Exception
	{
		// The API name is fetched first, through cells 2 and 0, and is only used later as one of
		// the path segments.
		final String API_NAME = apiName(apiModel(owner));
		// Starts the path from BootstrapConstants.PATH; the returned builder is threaded through
		// the nested calls below, innermost first.
		StringBuilder build = appendBase(new StringBuilder(), BootstrapConstants.PATH);
		final String OS_PART;

		// The OS is obtained through two separate call sites, cells 4 and 5, each linked and
		// invoked on its own; OS_PART is final, so it is assigned exactly once on either branch.
		if (getOs() == OperatingSystem.WINDOWS || getCurrentOs() == OperatingSystem.LINUX)
			OS_PART = "";
		else
			OS_PART = "";

		// Segments are applied innermost first: base, OS_PART (cell 14), the game name from the
		// owner's API model (cells 17, 16, 15), a separator, a string, another separator, a
		// string, API_NAME, a final string, and then cell 6 turns the builder into the path
		// string. Each step's result is the first argument of the next, so reordering the nesting
		// changes the order of segments in the path.
		final File FILE = new File(
			pathString(
				appendPart6(
					appendPart5(
						appendPart4(
							appendPart3(
								appendPart2(
									appendPart1(
										appendPart0(
											appendPart8(build,
												OS_PART
											),
											gameName(gameModel(apiModelOf(owner)))
										),
										File.separator
									),
									""
								),
								File.separator
							),
							""
						),
						API_NAME
					),
					""
				)
			)
		);
		// The listing takes both the owner and the target File, so which files come back is
		// decided by the linked target and not here.
		List<File> files = listFiles(owner, FILE);

		// The file block runs only when the linked count is greater than zero; a count of zero
		// skips the logging, the listener and the loop.
		if (countOf(files) > 0)
		{
			// The Logger is reached through the owner's ErrorReporter (cells 22 and 21) and is
			// configured through cell 20 before the listener is registered.
			configureLogger(getLogger(getManager(owner)),
				""
			);
			// Registers a new kLnV bound to this task before any file is handled, so it is in
			// place for the whole loop.
			addListener(new kLnV(this));

			// Raw Iterator: each element is cast to File before processFile, so a non-File element
			// throws ClassCastException and ends execute; the boolean that processFile returns is
			// discarded.
			Iterator iter = iterator(files);
			while (hasNext(iter))
				processFile((File) next(iter));
		}

		// The URL is read here through cell 28 and again for the download through cell 34; these
		// are two separate invocations.
		if (getUrl(owner) != null)
		{
			// Logger setup for the download follows the same shape as the file block but uses its
			// own cells 31, 30 and 29.
			configureLoggerTitle(getLogger2(getManager2(owner)),
				""
			);
			addHandler(new ImHQ(this));
			// FileDownload gets the second URL read, the same FILE computed above and the owner's
			// ImageProgressBar; the call through cell 33 returns before the value set and the
			// extraction below run.
			runTask(new FileDownload(getUrl2(owner), FILE, getSettings(owner)));
			setValue(getLogger3(getManager3(owner)),
				""
			);
			addCallback(new hHyc(this));
			// Extraction receives FILE and an InputStream from a resource lookup on
			// BootstrapConstants.class through cell 41, which runs first because it is an
			// argument.
			extract(
				FILE,
				getResource(BootstrapConstants.class,
					""
				),
				"",
				""
			);
		}

		// Void admits only null as a value.
		return null;
	}

	// Lazily linked call sites, one cell per site; a failed link is kept and rethrown on every use.
	private static final class Linkage
	{
		/**
		 * Index i belongs to one helper, and a null cell means not yet linked; the array is shared
		 * by all ModelTask instances and threads for the life of the class.
		 */
		static final AtomicReferenceArray<Linkage> cells;

		static
		{
			// Size 43 covers cells 0 through 42, the highest index being the one invokeCall uses;
			// a helper with a new index needs this size raised.
			cells = new AtomicReferenceArray(43);
		}

		/**
		 * The linked object: the bootstrap MethodHandle for cell 1 and a CallSite for the other
		 * cells; null when linking failed.
		 */
		final Object value;

		/**
		 * Failure recorded in place of a value; when non-null, get throws it on every call instead
		 * of trying to link again.
		 */
		final LinkageError error;

		Linkage(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		/**
		 * Publishes a linkage only if the cell is still empty and returns whatever the cell then
		 * holds, so when two threads link the same cell at once both go on with the first one
		 * stored and the other is dropped.
		 */
		static Linkage keep(int ordinal, Object value, LinkageError error)
		{
			cells.compareAndSet(ordinal, null, new Linkage(value, error));
			return cells.get(ordinal);
		}

		/**
		 * Throws the same stored error instance on each call, so a cell that failed once never
		 * relinks.
		 */
		Object get()
		{
			if (error != null)
				throw error;

			return value;
		}

		/**
		 * Every caller in this class passes a Lookup, a name and a MethodType, in that order, so
		 * args[2] is the type the caller will invoke with.
		 */
		static Object site(MethodHandle bootstrap, Object... args)
		{
			try
			{
				// invokeWithArguments adapts the call to the bootstrap's type, here
				// (Object,Object,Object)Object.
				final Object result = bootstrap.invokeWithArguments(args);

				// A result that is not a CallSite throws ClassCastException, which the Throwable
				// handler below turns into a BootstrapMethodError.
				if (!(result instanceof CallSite))
					throw new ClassCastException();
				// The target type must equal the requested MethodType exactly, because callers use
				// invokeExact with that type; a mismatch also ends up as a BootstrapMethodError.
				if (!(((CallSite) result).getTarget().type().equals(args[2])))
					throw new WrongMethodTypeException();

				return result;
			}
			catch (Error ex)
			{
				// Errors pass through unchanged: LinkageErrors are then cached by the callers,
				// while other Errors such as OutOfMemoryError are not caught by them and leave the
				// cell empty, so a later call links again.
				throw ex;
			}
			catch (Throwable ex)
			{
				// Wrapping means every non-Error failure reaches the callers as a LinkageError
				// they can store.
				throw new BootstrapMethodError(ex);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args)
		{
			try
			{
				if (
					bootstrap.type().parameterCount() < 2 ||
					bootstrap.type().parameterType(0) != MethodHandles.Lookup.class
				)
					throw new BootstrapMethodError();

				return MethodHandles.identity((Class)args[2]).
					invoke(bootstrap.invokeWithArguments(args));
			}
			catch (Error ex)
			{
				throw ex;
			}
			catch (Throwable ex)
			{
				throw new BootstrapMethodError(ex);
			}
		}

		/**
		 * Converts lookup failures for cell 1 into LinkageErrors so they can be cached; a cause
		 * that is already a LinkageError is returned as is.
		 */
		static LinkageError failure(ReflectiveOperationException ex)
		{
			if (ex.getCause() instanceof LinkageError)
				return (LinkageError) ex.getCause();

			// The default is IncompatibleClassChangeError, and the checks below replace it by
			// exception type; the three exception types are distinct subclasses, so at most one
			// check applies.
			LinkageError le = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException)
				le = new IllegalAccessError(ex.getMessage());
			if (ex instanceof NoSuchMethodException)
				le = new NoSuchMethodError(ex.getMessage());
			if (ex instanceof NoSuchFieldException)
				le = new NoSuchFieldError(ex.getMessage());
			// The cause points at the original cause when there is one and otherwise at the
			// exception itself, so the reflective detail stays visible in stack traces.
			le.initCause(ex.getCause() == null ? ex : ex.getCause());
			return le;
		}

		// Rethrows any throwable unchecked.
		@SuppressWarnings("unchecked")
		static<T extends Throwable> RuntimeException pass(Throwable t) throws T
		{
			// The cast to T is erased, so the throwable is thrown unchanged; callers infer T as
			// RuntimeException, so checked exceptions escape without a throws clause, and the
			// RuntimeException return type lets callers write throw pass(ex) although nothing is
			// ever returned.
			throw (T) t;
		}
	}

	/**
	 * Linked through cell 0 with type (Object)String and called with the API model from apiModel;
	 * every later helper except bootstrap repeats this pattern with its own cell and type.
	 */
	private static String apiName(Object obj)
	{
		// A non-null cell is reused with no linking work and no locking.
		Linkage linkage = Linkage.cells.get(0);

		if (linkage == null)
		{
			try
			{
				// bootstrap() may itself throw the LinkageError cached in cell 1; the handler
				// below then stores that same error in cell 0 too.
				linkage = Linkage.keep(0,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						stringFromObject()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(0, null, error);
			}
		}

		try
		{
			// invokeExact needs the call's static type to match the site exactly: obj is declared
			// Object and the result is cast to String, giving (Object)String as linked. Changing a
			// parameter's declared type or the cast would throw WrongMethodTypeException at run
			// time.
			return (String)((CallSite)linkage.get()).getTarget().
				invokeExact(obj);
		}
		catch (Throwable ex)
		{
			// Any throwable from the target, checked or not, leaves without being wrapped.
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Supplies the bootstrap handle used by all other cells and caches it in cell 1; unlike the
	 * other helpers it stores a MethodHandle from findStatic rather than a CallSite.
	 */
	private static MethodHandle bootstrap()
	{
		Linkage linkage = Linkage.cells.get(1);

		if (linkage == null)
		{
			try
			{
				// The handle is a static method on CallBootstrap, found through this class's
				// lookup, with the three-Object signature from bootstrapType.
				linkage = Linkage.keep(1,
					MethodHandles.lookup().findStatic(
						CallBootstrap.class,
						"",
						bootstrapType()
					),
					null
				);
			}
			catch (ReflectiveOperationException ex)
			{
				// Reflective lookup failures are converted so that cell 1 ends up holding either a
				// handle or a LinkageError.
				linkage = Linkage.keep(1, null, Linkage.failure(ex));
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(1, null, error);
			}
		}

		return (MethodHandle)linkage.get();
	}

	/**
	 * Matches the three arguments Linkage.site passes on: lookup, name and type.
	 */
	private static MethodType bootstrapType()
	{
		return MethodType.methodType(
			Object.class,
			new Class<?>[] { Object.class, Object.class, Object.class }
		);
	}

	/**
	 * Shared by cells 0, 6 and 15.
	 */
	private static MethodType stringFromObject()
	{
		return MethodType.methodType(
			String.class,
			new Class<?>[] { Object.class }
		);
	}

	/**
	 * Cell 2, type (Object)APIModel; in execute it receives the owner.
	 */
	private static APIModel apiModel(Object obj)
	{
		Linkage linkage = Linkage.cells.get(2);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(2,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						apiModelFromObject()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(2, null, error);
			}
		}

		try
		{
			return (APIModel)((CallSite)linkage.get()).getTarget().
				invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Shared by cells 2 and 17.
	 */
	private static MethodType apiModelFromObject()
	{
		return MethodType.methodType(
			APIModel.class,
			new Class<?>[] { Object.class }
		);
	}

	/**
	 * Cell 3, the first step of the path chain, taking a fresh StringBuilder and
	 * BootstrapConstants.PATH.
	 */
	private static StringBuilder appendBase(Object obj, Object str)
	{
		Linkage linkage = Linkage.cells.get(3);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(3,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						appendType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(3, null, error);
			}
		}

		try
		{
			return (StringBuilder)((CallSite)linkage.get()).getTarget().
				invokeExact(obj, str);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Shared by every builder step, cells 3 and 7 through 14; both parameters are Object so that
	 * invokeExact matches.
	 */
	private static MethodType appendType()
	{
		return MethodType.methodType(
			StringBuilder.class,
			new Class<?>[] { Object.class, Object.class }
		);
	}

	/**
	 * Cell 4, no arguments; execute compares the result by identity against
	 * OperatingSystem.WINDOWS.
	 */
	private static OperatingSystem getOs()
	{
		Linkage linkage = Linkage.cells.get(4);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(4,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						osType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(4, null, error);
			}
		}

		try
		{
			return (OperatingSystem)((CallSite)linkage.get()).getTarget().invokeExact();
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Zero-parameter type shared by cells 4 and 5.
	 */
	private static MethodType osType()
	{
		return MethodType.methodType(
			OperatingSystem.class,
			new Class<?>[] {}
		);
	}

	/**
	 * Cell 5, same type as cell 4 but linked separately; execute compares the result against
	 * OperatingSystem.LINUX.
	 */
	private static OperatingSystem getCurrentOs()
	{
		Linkage linkage = Linkage.cells.get(5);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(5,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						osType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(5, null, error);
			}
		}

		try
		{
			return (OperatingSystem)((CallSite)linkage.get()).getTarget().invokeExact();
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 6, the last step of the path chain; its String result is the path given to new File.
	 */
	private static String pathString(Object obj)
	{
		Linkage linkage = Linkage.cells.get(6);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(6,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						stringFromObject()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(6, null, error);
			}
		}

		try
		{
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 7 applies the final string argument after API_NAME and is the last builder step before
	 * pathString.
	 */
	private static StringBuilder appendPart6(Object obj, Object str)
	{
		Linkage linkage = Linkage.cells.get(7);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(7,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						appendType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(7, null, error);
			}
		}

		try
		{
			return (StringBuilder)((CallSite)linkage.get()).getTarget().
				invokeExact(obj, str);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 8 applies API_NAME.
	 */
	private static StringBuilder appendPart5(Object obj, Object str)
	{
		Linkage linkage = Linkage.cells.get(8);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(8,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						appendType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(8, null, error);
			}
		}

		try
		{
			return (StringBuilder)((CallSite)linkage.get()).getTarget().
				invokeExact(obj, str);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 9 applies the string argument between the second separator and API_NAME.
	 */
	private static StringBuilder appendPart4(Object obj, Object str)
	{
		Linkage linkage = Linkage.cells.get(9);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(9,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						appendType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(9, null, error);
			}
		}

		try
		{
			return (StringBuilder)((CallSite)linkage.get()).getTarget().
				invokeExact(obj, str);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 10 applies the second File.separator.
	 */
	private static StringBuilder appendPart3(Object obj, Object str)
	{
		Linkage linkage = Linkage.cells.get(10);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(10,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						appendType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(10, null, error);
			}
		}

		try
		{
			return (StringBuilder)((CallSite)linkage.get()).getTarget().
				invokeExact(obj, str);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 11 applies the string argument between the two separators.
	 */
	private static StringBuilder appendPart2(Object obj, Object str)
	{
		Linkage linkage = Linkage.cells.get(11);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(11,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						appendType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(11, null, error);
			}
		}

		try
		{
			return (StringBuilder)((CallSite)linkage.get()).getTarget().
				invokeExact(obj, str);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 12 applies the first File.separator, right after the game name.
	 */
	private static StringBuilder appendPart1(Object obj, Object str)
	{
		Linkage linkage = Linkage.cells.get(12);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(12,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						appendType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(12, null, error);
			}
		}

		try
		{
			return (StringBuilder)((CallSite)linkage.get()).getTarget().
				invokeExact(obj, str);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 13 applies the game name.
	 */
	private static StringBuilder appendPart0(Object obj, Object str)
	{
		Linkage linkage = Linkage.cells.get(13);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(13,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						appendType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(13, null, error);
			}
		}

		try
		{
			return (StringBuilder)((CallSite)linkage.get()).getTarget().
				invokeExact(obj, str);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 14, the first step after the base, applying OS_PART.
	 */
	private static StringBuilder appendPart8(Object obj, Object str)
	{
		Linkage linkage = Linkage.cells.get(14);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(14,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						appendType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(14, null, error);
			}
		}

		try
		{
			return (StringBuilder)((CallSite)linkage.get()).getTarget().
				invokeExact(obj, str);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 15, (Object)String; it takes the GameModel returned by cell 16.
	 */
	private static String gameName(Object obj)
	{
		Linkage linkage = Linkage.cells.get(15);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(15,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						stringFromObject()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(15, null, error);
			}
		}

		try
		{
			return (String)((CallSite)linkage.get()).getTarget().invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 16; it takes the APIModel returned by cell 17.
	 */
	private static GameModel gameModel(Object obj)
	{
		Linkage linkage = Linkage.cells.get(16);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(16,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						gameModelType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(16, null, error);
			}
		}

		try
		{
			return (GameModel)((CallSite)linkage.get()).getTarget().
				invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	private static MethodType gameModelType()
	{
		return MethodType.methodType(
			GameModel.class,
			new Class<?>[] { Object.class }
		);
	}

	/**
	 * Cell 17, linked independently although it has the same type as cell 2; execute invokes both
	 * with the owner.
	 */
	private static APIModel apiModelOf(Object obj)
	{
		Linkage linkage = Linkage.cells.get(17);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(17,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						apiModelFromObject()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(17, null, error);
			}
		}

		try
		{
			return (APIModel)((CallSite)linkage.get()).getTarget().
				invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 18; the cast to List<File> does not check element types, which is why the loop in
	 * execute casts each element.
	 */
	private static List<File> listFiles(Object obj, Object file)
	{
		Linkage linkage = Linkage.cells.get(18);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(18,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						listType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(18, null, error);
			}
		}

		try
		{
			return (List<File>)((CallSite)linkage.get()).getTarget().
				invokeExact(obj, file);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * The return type is the raw List, so the target's type must be exactly (Object,Object)List.
	 */
	private static MethodType listType()
	{
		return MethodType.methodType(
			List.class,
			new Class<?>[] { Object.class, Object.class }
		);
	}

	/**
	 * Cell 19, int result; execute runs the file block only when it is positive.
	 */
	private static int countOf(Object obj)
	{
		Linkage linkage = Linkage.cells.get(19);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(19,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						intType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(19, null, error);
			}
		}

		try
		{
			return (int)((CallSite)linkage.get()).getTarget().invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Primitive int return; the (int) cast on invokeExact has to stay primitive, because Integer
	 * would not match.
	 */
	private static MethodType intType()
	{
		return MethodType.methodType(
			int.class,
			new Class<?>[] { Object.class }
		);
	}

	/**
	 * Cell 20; the result is void, so the invokeExact call is a bare statement with no cast,
	 * matching (Object,Object)void.
	 */
	private static void configureLogger(Object obj, Object str)
	{
		Linkage linkage = Linkage.cells.get(20);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(20,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						voidTwoObjectsType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(20, null, error);
			}
		}

		try
		{
			((CallSite)linkage.get()).getTarget().invokeExact(obj, str);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Shared by cells 20, 29 and 36.
	 */
	private static MethodType voidTwoObjectsType()
	{
		return MethodType.methodType(
			void.class,
			new Class<?>[] { Object.class, Object.class }
		);
	}

	/**
	 * Cell 21 gets the Logger from the ErrorReporter returned by cell 22.
	 */
	private static Logger getLogger(Object obj)
	{
		Linkage linkage = Linkage.cells.get(21);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(21,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						loggerType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(21, null, error);
			}
		}

		try
		{
			return (Logger)((CallSite)linkage.get()).getTarget().
				invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Shared by cells 21, 30 and 37.
	 */
	private static MethodType loggerType()
	{
		return MethodType.methodType(
			Logger.class,
			new Class<?>[] { Object.class }
		);
	}

	/**
	 * Cell 22, called with the owner.
	 */
	private static ErrorReporter getManager(Object obj)
	{
		Linkage linkage = Linkage.cells.get(22);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(22,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						managerType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(22, null, error);
			}
		}

		try
		{
			return (ErrorReporter)((CallSite)linkage.get()).getTarget().
				invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Shared by cells 22, 31 and 38.
	 */
	private static MethodType managerType()
	{
		return MethodType.methodType(
			ErrorReporter.class,
			new Class<?>[] { Object.class }
		);
	}

	/**
	 * Cell 23 receives the kLnV instance.
	 */
	private static void addListener(Object obj)
	{
		Linkage linkage = Linkage.cells.get(23);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(23,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						voidObjectType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(23, null, error);
			}
		}

		try
		{
			((CallSite)linkage.get()).getTarget().invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Shared by cells 23, 32, 33 and 39.
	 */
	private static MethodType voidObjectType()
	{
		return MethodType.methodType(
			void.class,
			new Class<?>[] { Object.class }
		);
	}

	/**
	 * Cell 24 returns a raw Iterator over the file list.
	 */
	private static Iterator iterator(Object obj)
	{
		Linkage linkage = Linkage.cells.get(24);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(24,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						iteratorType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(24, null, error);
			}
		}

		try
		{
			return (Iterator)((CallSite)linkage.get()).getTarget().
				invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	private static MethodType iteratorType()
	{
		return MethodType.methodType(
			Iterator.class,
			new Class<?>[] { Object.class }
		);
	}

	/**
	 * Cell 25 is the loop condition, evaluated before each element.
	 */
	private static boolean hasNext(Object obj)
	{
		Linkage linkage = Linkage.cells.get(25);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(25,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						booleanType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(25, null, error);
			}
		}

		try
		{
			return (boolean)((CallSite)linkage.get()).getTarget().
				invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Shared by cells 25 and 26.
	 */
	private static MethodType booleanType()
	{
		return MethodType.methodType(
			boolean.class,
			new Class<?>[] { Object.class }
		);
	}

	/**
	 * Cell 26 takes each File; execute ignores the boolean it returns.
	 */
	private static boolean processFile(Object obj)
	{
		Linkage linkage = Linkage.cells.get(26);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(26,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						booleanType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(26, null, error);
			}
		}

		try
		{
			return (boolean)((CallSite)linkage.get()).getTarget().
				invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 27 returns Object, which the caller casts to File.
	 */
	private static Object next(Object obj)
	{
		Linkage linkage = Linkage.cells.get(27);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(27,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						objectType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(27, null, error);
			}
		}

		try
		{
			return (Object)((CallSite)linkage.get()).getTarget().
				invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	private static MethodType objectType()
	{
		return MethodType.methodType(
			Object.class,
			new Class<?>[] { Object.class }
		);
	}

	/**
	 * Cell 28; a null result here skips the whole download block.
	 */
	private static URL getUrl(Object obj)
	{
		Linkage linkage = Linkage.cells.get(28);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(28,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						urlType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(28, null, error);
			}
		}

		try
		{
			return (URL)((CallSite)linkage.get()).getTarget().invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Shared by cells 28 and 34.
	 */
	private static MethodType urlType()
	{
		return MethodType.methodType(
			URL.class,
			new Class<?>[] { Object.class }
		);
	}

	/**
	 * Cell 29 configures the Logger from cells 31 and 30 before the ImHQ handler is added.
	 */
	private static void configureLoggerTitle(Object obj, Object str)
	{
		Linkage linkage = Linkage.cells.get(29);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(29,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						voidTwoObjectsType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(29, null, error);
			}
		}

		try
		{
			((CallSite)linkage.get()).getTarget().invokeExact(obj, str);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	private static Logger getLogger2(Object obj)
	{
		Linkage linkage = Linkage.cells.get(30);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(30,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						loggerType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(30, null, error);
			}
		}

		try
		{
			return (Logger)((CallSite)linkage.get()).getTarget().
				invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 31, called with the owner like cell 22 but linked separately.
	 */
	private static ErrorReporter getManager2(Object obj)
	{
		Linkage linkage = Linkage.cells.get(31);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(31,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						managerType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(31, null, error);
			}
		}

		try
		{
			return (ErrorReporter)((CallSite)linkage.get()).getTarget().
				invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 32 receives the ImHQ instance.
	 */
	private static void addHandler(Object obj)
	{
		Linkage linkage = Linkage.cells.get(32);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(32,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						voidObjectType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(32, null, error);
			}
		}

		try
		{
			((CallSite)linkage.get()).getTarget().invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 33 receives the FileDownload.
	 */
	private static void runTask(Object obj)
	{
		Linkage linkage = Linkage.cells.get(33);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(33,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						voidObjectType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(33, null, error);
			}
		}

		try
		{
			((CallSite)linkage.get()).getTarget().invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 34, the second URL read; its result is what FileDownload gets.
	 */
	private static URL getUrl2(Object obj)
	{
		Linkage linkage = Linkage.cells.get(34);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(34,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						urlType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(34, null, error);
			}
		}

		try
		{
			return (URL)((CallSite)linkage.get()).getTarget().invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 35 returns the owner's ImageProgressBar, which is handed to FileDownload.
	 */
	private static ImageProgressBar getSettings(Object obj)
	{
		Linkage linkage = Linkage.cells.get(35);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(35,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						settingsType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(35, null, error);
			}
		}

		try
		{
			return (ImageProgressBar)((CallSite)linkage.get()).getTarget().
				invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	private static MethodType settingsType()
	{
		return MethodType.methodType(
			ImageProgressBar.class,
			new Class<?>[] { Object.class }
		);
	}

	/**
	 * Cell 36 runs after the download call returns, on the Logger from cells 38 and 37.
	 */
	private static void setValue(Object obj, Object str)
	{
		Linkage linkage = Linkage.cells.get(36);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(36,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						voidTwoObjectsType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(36, null, error);
			}
		}

		try
		{
			((CallSite)linkage.get()).getTarget().invokeExact(obj, str);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	private static Logger getLogger3(Object obj)
	{
		Linkage linkage = Linkage.cells.get(37);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(37,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						loggerType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(37, null, error);
			}
		}

		try
		{
			return (Logger)((CallSite)linkage.get()).getTarget().
				invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	private static ErrorReporter getManager3(Object obj)
	{
		Linkage linkage = Linkage.cells.get(38);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(38,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						managerType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(38, null, error);
			}
		}

		try
		{
			return (ErrorReporter)((CallSite)linkage.get()).getTarget().
				invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 39 receives the hHyc instance, registered before extract runs.
	 */
	private static void addCallback(Object obj)
	{
		Linkage linkage = Linkage.cells.get(39);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(39,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						voidObjectType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(39, null, error);
			}
		}

		try
		{
			((CallSite)linkage.get()).getTarget().invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Cell 40 has four Object parameters (FILE, the InputStream and two string arguments) and a
	 * void result, so there is no cast.
	 */
	private static void extract(Object obj, Object obj0, Object obj1, Object obj2)
	{
		Linkage linkage = Linkage.cells.get(40);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(40,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						voidFourObjectsType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(40, null, error);
			}
		}

		try
		{
			((CallSite)linkage.get()).getTarget().invokeExact(obj, obj0, obj1, obj2);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	private static MethodType voidFourObjectsType()
	{
		return MethodType.methodType(
			void.class,
			new Class<?>[] { Object.class, Object.class, Object.class, Object.class }
		);
	}

	/**
	 * Cell 41 takes BootstrapConstants.class and a string; it is evaluated before extract because
	 * it is an argument to it.
	 */
	private static InputStream getResource(Object obj, Object str)
	{
		Linkage linkage = Linkage.cells.get(41);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(41,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						inputStreamType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(41, null, error);
			}
		}

		try
		{
			return (InputStream)((CallSite)linkage.get()).getTarget().
				invokeExact(obj, str);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	private static MethodType inputStreamType()
	{
		return MethodType.methodType(
			InputStream.class,
			new Class<?>[] { Object.class, Object.class }
		);
	}

	/**
	 * Cell 42, (Object)Void, is the target behind call; the Void cast keeps the exact type.
	 */
	private static Void invokeCall(Object obj)
	{
		Linkage linkage = Linkage.cells.get(42);

		if (linkage == null)
		{
			try
			{
				linkage = Linkage.keep(42,
					Linkage.site(bootstrap(), MethodHandles.lookup(),
						"",
						voidWrapperType()
					),
					null
				);
			}
			catch (LinkageError error)
			{
				linkage = Linkage.keep(42, null, error);
			}
		}

		try
		{
			return (Void)((CallSite)linkage.get()).getTarget().invokeExact(obj);
		}
		catch (Throwable ex)
		{
			throw Linkage.pass(ex);
		}
	}

	private static MethodType voidWrapperType()
	{
		return MethodType.methodType(
			Void.class,
			new Class<?>[] { Object.class }
		);
	}
}
