/*
 * Handles JavaFX mouse events for a StageDragger by routing each access through lazily
 * bootstrapped call sites. handle(Event) casts the event to MouseEvent and passes it, with this
 * handler, to one call site. handle(MouseEvent) reads two double values from the event and passes
 * each one, with the outer object, to two more sites. Each site is created on first use by a
 * bootstrap method found on CallBootstrap. It is then cached in a static atomic array of six
 * cells, so later calls and other threads reuse it. A failure to link is cached as well and thrown
 * again on each later call.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class MouseEventHandler implements EventHandler {
	/**
	 * Passed as the first argument to the computeX and computeY call sites.
	 */
	final StageDragger outer;
	/**
	 * Never assigned in this class, so it keeps its default false and the guarded branches in both
	 * handle methods run.
	 */
	private static boolean assertionsOff;

	MouseEventHandler(StageDragger outer) {
		boolean off = assertionsOff;
		this.outer = outer;
		if (!off) {
			return;
		}
	}

	public void handle(MouseEvent event) {
		boolean off = assertionsOff;
		if (!off && !off) {
			// readX runs first and its double is paired with outer; the double that computeX
			// returns is discarded.
			computeX(outer, readX(event));
			if (!off && !off) {
				computeY(outer, readY(event));
				if (!off && !off) {
					return;
				}
			}
		}
	}

	@Override
	public void handle(Event event) {
		boolean off = assertionsOff;
		if (!off && !off) {
			// The cast throws ClassCastException for an event that is not a MouseEvent, before any
			// call site is touched.
			dispatchMouse(this, (MouseEvent) event);
			if (!off) {
				return;
			}
		}
	}

	/**
	 * Links cell 0 on first call to a target of type (Object,double)double; invokeExact needs the
	 * argument types and the double cast to match that type exactly, or it throws
	 * WrongMethodTypeException.
	 */
	private static double computeX(Object target, double value) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// linkHandle may throw its own cached LinkageError, which the catch below then
				// caches in cell 0 as well.
				linked = Linkage.keep(0, Linkage.site(linkHandle(), MethodHandles.lookup(), "",
						objectDoubleType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}

		try {
			// get throws the cached error if linking failed, so a broken link fails every call the
			// same way.
			return (double) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Resolves the static bootstrap on CallBootstrap, typed (Object,Object,Object)Object, and
	 * caches the handle in cell 1 for all five call sites.
	 */
	private static MethodHandle linkHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CallBootstrap.class, "",
						objectsType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective lookup failures are converted into the matching LinkageError, so
				// every cell stores the same kind of failure.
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

	private static MethodType objectDoubleType() {
		Class<?>[] parameters = new Class<?>[] { Object.class, Double.TYPE };
		return MethodType.methodType(Double.TYPE, parameters);
	}

	/**
	 * Same pattern as computeX, but in cell 2 with type (Object)double.
	 */
	private static double readX(Object target) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(linkHandle(), MethodHandles.lookup(), "",
						objectToDoubleType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}

		try {
			return (double) ((CallSite) linked.get()).getTarget().invokeExact(target);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType objectToDoubleType() {
		Class<?>[] parameters = new Class<?>[] { Object.class };
		return MethodType.methodType(Double.TYPE, parameters);
	}

	/**
	 * Cell 3, same type as computeX, so site checks the target against (Object,double)double.
	 */
	private static double computeY(Object target, double value) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(linkHandle(), MethodHandles.lookup(), "",
						objectDoubleType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}

		try {
			return (double) ((CallSite) linked.get()).getTarget().invokeExact(target, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 4, same (Object)double type as readX.
	 */
	private static double readY(Object target) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(linkHandle(), MethodHandles.lookup(), "",
						objectToDoubleType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}

		try {
			return (double) ((CallSite) linked.get()).getTarget().invokeExact(target);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 5 holds a void site taking two Objects, so no value comes back.
	 */
	private static void dispatchMouse(Object handler, Object event) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(linkHandle(), MethodHandles.lookup(), "",
						objectsToVoidType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(handler, event);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType objectsToVoidType() {
		Class<?>[] parameters = new Class<?>[] { Object.class, Object.class };
		return MethodType.methodType(Void.TYPE, parameters);
	}

	// Lazily linked call sites, one cell each; a link failure is kept and rethrown on every use
	private static final class Linkage {
		/**
		 * Indexes: 0 computeX, 1 the bootstrap handle, 2 readX, 3 computeY, 4 readY, 5
		 * dispatchMouse.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(6);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// Bootstrap may run in several threads at once, but compareAndSet stores only the
			// first result, and every caller gets that stored cell back.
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
		 * Calls the bootstrap with lookup, name and type. The result is accepted only if it is a
		 * CallSite whose target type equals arguments[2]. Errors pass through unchanged and any
		 * other throwable is wrapped in BootstrapMethodError.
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
		 * A cause that is already a LinkageError is returned as it is. Otherwise, for example, a
		 * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
		 * exception. Unmatched types become IncompatibleClassChangeError.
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
		 * Rethrows any throwable without declaring it, through an unchecked generic cast; the
		 * RuntimeException return type only lets callers write throw pass(...).
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
