/*
 * Runnable whose run fetches an ImageProgressBar from its UpdateThread through one lazily linked
 * call site and hands it a constant int through a second one. Both sites come from the bootstrap
 * method on CallBootstrap. That handle and the two sites are cached in a three-cell static atomic
 * array shared by all instances. A link failure is cached too and thrown again on every later run.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

// Reads the outer instance's state and passes it on with a fixed int argument
class RefreshTask implements Runnable {

	/**
	 * Never assigned in this class, so it stays false and run always reaches both calls.
	 */
	private static boolean assertionsOff;
	final UpdateThread outer;

	@Override
	public void run() {
		boolean off = assertionsOff;
		if (!off && !off) {
			// readState runs first and supplies the target. The int is a fixed XOR of two long
			// literals, narrowed to int.
			applyInt(readState(outer), (int) (-1618014768L ^ -1618014766L));
			if (!off && !off) {
				return;
			}
		}
	}

	RefreshTask(UpdateThread outer) {
		boolean off = assertionsOff;
		this.outer = outer;
		if (!off) {
			return;
		}
	}

	/**
	 * Cell 0 holds a site of type (Object,int)void; invokeExact matches it only with an int
	 * argument and no result used.
	 */
	private static void applyInt(Object target, int value) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {

			try {
				// A cached LinkageError thrown by linkHandle is caught below and stored in cell 0
				// too.
				linked = Linkage.keep(0, Linkage.site(linkHandle(), MethodHandles.lookup(), "",
						intType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}

		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(target, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Looks up and caches in cell 1 the same kind of bootstrap handle, typed
	 * (Object,Object,Object)Object, used to link both call sites.
	 */
	private static MethodHandle linkHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CallBootstrap.class, "",
						objectsType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}

		return (MethodHandle) linked.get();
	}

	private static MethodType objectsType() {
		Class<?>[] parameters = new Class<?>[] { Object.class, Object.class, Object.class };
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType intType() {
		Class<?>[] parameters = new Class[] { Object.class, Integer.TYPE };
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Cell 2 site of type (Object)ImageProgressBar; the ImageProgressBar cast must equal that
	 * return type for invokeExact to succeed.
	 */
	private static ImageProgressBar readState(Object target) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(linkHandle(), MethodHandles.lookup(), "",
						stateType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}

		try {
			return (ImageProgressBar) ((CallSite) linked.get()).getTarget().invokeExact(target);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType stateType() {
		Class<?>[] parameters = new Class<?>[] { Object.class };
		return MethodType.methodType(ImageProgressBar.class, parameters);
	}

	// Lazily linked call sites, one cell each; a link failure is kept and rethrown on every use
	private static final class Linkage {
		/**
		 * Indexes: 0 applyInt, 1 the bootstrap handle, 2 readState.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(3);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// Only the first stored Linkage survives a race; losers receive the winner.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		/**
		 * Rejects a result that is not a CallSite, or whose target type differs from the requested
		 * one, and wraps non-Error failures in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				} else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				} else {
					return made;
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
					return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
		 * Maps IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their
		 * Error counterparts, keeping the original cause or the exception itself.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			} else {
				LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
				if (thrown instanceof IllegalAccessException) {
					error = new IllegalAccessError(thrown.getMessage());
				}

				if (thrown instanceof NoSuchMethodException) {
					error = new NoSuchMethodError(thrown.getMessage());
				}

				if (thrown instanceof NoSuchFieldException) {
					error = new NoSuchFieldError(thrown.getMessage());
				}

				error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
				return error;
			}
		}

		/**
		 * Throws the given throwable unchanged while the signature claims a RuntimeException
		 * result.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
