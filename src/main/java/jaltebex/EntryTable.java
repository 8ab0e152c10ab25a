/*
 * Holds an array of table entries and looks one up by name, returning its value, returning null or
 * throwing when none matches. Each operation on entries, names, values and message text goes
 * through a private static helper. On first use, the helper links a call site through a bootstrap
 * method handle, stores the site or the linkage error in a shared atomic slot array, and then
 * invokes the site's target. The bootstrap handle is resolved lazily in the same way, so the first
 * link in any helper also fills the bootstrap slot. Failures are cached, so later calls rethrow
 * the same error instead of linking again.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

public class EntryTable {
    /**
     * Backing array given to the constructor, kept without a copy, so changes a caller makes to a
     * passed array are seen through this field.
     */
    private TableEntry[] entries;

    /**
     * Scans entries in array order and returns the value of the first entry whose name the linked
     * predicate accepts, so with duplicate names the earliest one wins. With no match,
     * allowMissing set to true yields null and false throws EntryNotFoundException. A null result
     * is therefore also what a matching entry with a null value gives.
     */
    public Object getEntry(String name, boolean allowMissing) throws EntryNotFoundException {
        // Fetches the array once through a linked site rather than reading the field directly, and
        // the loop then runs over that local reference.
        TableEntry[] all = entriesOf(this);
        int length = all.length;
        for (int i = 0; i < length; i++) {
            TableEntry entry = all[i];
            if (matches(nameOf(entry), name)) {
                return entryValue(entry);
            }
        }
        if (allowMissing) {
            return null;
        }
        // The calls nest, so appendFirst runs on a fresh builder before appendName adds the
        // requested name and appendLast adds the trailing piece; toText then turns the builder
        // into the message.
        throw new EntryNotFoundException(toText(appendLast(appendName(appendFirst(new StringBuilder(), ""), name), "")));
    }

    public EntryTable(TableEntry... entries) {
        // Varargs, so callers may pass separate entries or one existing array.
        this.entries = entries;
    }

    public TableEntry[] getEntries() {
        // Uses slot 9, which is separate from slot 0 used by getEntry even though both have the
        // same call type.
        return entriesOfSelf(this);
    }

    // Each helper below links its call site once through the bootstrap method and caches it in Linkage.cells.
    private static TableEntry[] entriesOf(Object o) {
        // Slot 0 is read without a lock; if two threads both find it empty, both may link, but
        // keep stores only the first result and returns it, so every caller uses one site.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Arguments reach the bootstrap handle as a lookup, a name and the expected type;
                // site checks that the produced target has exactly this type before it is cached.
                linked = Linkage.keep(0,
                        Linkage.site(bootstrap(), MethodHandles.lookup(),
                        "",
                        entriesType()), null);
            } catch (LinkageError error) {
                // Caches the failure as well, so every later call rethrows this same error through
                // get instead of linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static call type to equal the target type, so the argument
            // stays Object and the result cast matches entriesType exactly.
            return (TableEntry[]) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            // Rethrows whatever the target throws, checked or not, without wrapping; the throw
            // keyword only satisfies the compiler, because pass never returns.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the static bootstrap method on CallBootstrap once and caches it in slot 1; every
     * other helper calls this during its own first link.
     */
    private static MethodHandle bootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(CallBootstrap.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError, so slot 1 holds
                // either a handle or a LinkageError.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // After a failed lookup, this throws the cached error on every call.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Three Object parameters receive the lookup, name and type that site passes in.
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Call type (Object)TableEntry[], shared by slots 0 and 9.
     */
    private static MethodType entriesType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(TableEntry[].class, parameters);
    }

    /**
     * Slot 2, type (Object,Object)boolean; getEntry passes the entry's name first and the
     * requested name second.
     */
    private static boolean matches(Object obj, Object name) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrap(), MethodHandles.lookup(),
                        "",
                        predicateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The primitive boolean cast keeps the exact call type (Object,Object)boolean; casting
            // to Boolean would not match the target.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(obj, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType predicateType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 3, applied once to each entry during the scan until a match is found.
     */
    private static String nameOf(Object obj) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrap(), MethodHandles.lookup(),
                        "",
                        textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by nameOf and toText, which still link separate sites in slots 3 and 5.
     */
    private static MethodType textType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 4; called only for the matching entry, after which the scan stops.
     */
    private static Object entryValue(Object obj) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrap(), MethodHandles.lookup(),
                        "",
                        valueType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType valueType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 5 turns the finished message builder into a String.
     */
    private static String toText(Object obj) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrap(), MethodHandles.lookup(),
                        "",
                        textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 6; getEntry calls it last, on the builder returned by appendName.
     */
    private static StringBuilder appendLast(Object sb, Object obj) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrap(), MethodHandles.lookup(),
                        "",
                        builderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, obj);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Call type (Object,Object)StringBuilder, shared by slots 6, 7 and 8.
     */
    private static MethodType builderType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 7 adds the looked-up name between the leading and trailing pieces.
     */
    private static StringBuilder appendName(Object sb, Object obj) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrap(), MethodHandles.lookup(),
                        "",
                        builderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, obj);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 8 runs first, on the freshly created builder.
     */
    private static StringBuilder appendFirst(Object sb, Object obj) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrap(), MethodHandles.lookup(),
                        "",
                        builderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, obj);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same call type as entriesOf but a separate slot, so each links and fails independently.
     */
    private static TableEntry[] entriesOfSelf(Object o) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrap(), MethodHandles.lookup(),
                        "",
                        entriesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (TableEntry[]) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

/**
 * Holds either a linked value or a linkage error for one slot; instances never change once built.
 */
private static final class Linkage {

	/**
	 * Ten slots, indexes 0 to 9, one per helper including the bootstrap handle; an index of 10 or
	 * more throws IndexOutOfBoundsException.
	 */
	static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(10);
	final Object value;
	final LinkageError error;

	Linkage(Object value, LinkageError error) {
		this.value = value;
		this.error = error;
	}

	/**
	 * First writer wins: compareAndSet only fills an empty slot, and the slot's current content is
	 * returned, which may be another thread's result rather than the one built here.
	 */
	static Linkage keep(int cell, Object value, LinkageError cause) {
		cells.compareAndSet(cell, null, new Linkage(value, cause));
		return cells.get(cell);
	}

	/**
	 * A stored error outranks the value; a successful link has a null error and returns the stored
	 * object.
	 */
	Object get() {
		if (error != null)
			throw error;
		return value;
	}

	/**
	 * Spreads args into the bootstrap call, so they must be lookup, name and type in that order,
	 * and index 2 is compared with the target type. The ClassCastException and
	 * WrongMethodTypeException raised here are not Errors, so they end up wrapped in
	 * BootstrapMethodError, while any Error passes through unchanged.
	 */
	static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
		try {
			Object callSite = bootstrap.invokeWithArguments(args);
			if (!(callSite instanceof java.lang.invoke.CallSite))
				throw new ClassCastException();
			if (((java.lang.invoke.CallSite) callSite).getTarget().type().equals(args[2]))
				return callSite;
			else
				throw new java.lang.invoke.WrongMethodTypeException();
		} catch (Error ex) {
			throw ex;
		} catch (Throwable ex) {
			throw new BootstrapMethodError(ex);
		}
	}

	/**
	 * Requires a bootstrap with at least two parameters, the first being a Lookup. It invokes the
	 * bootstrap and passes the result through an identity handle for the class in args[2], which
	 * converts it to that type.
	 */
	static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
		try {
			if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == java.lang.invoke.MethodHandles.Lookup.class) {
				return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} else
				throw new BootstrapMethodError();
		} catch (Error ex) {
			throw ex;
		} catch (Throwable ex) {
			throw new BootstrapMethodError(ex);
		}
	}

	/**
	 * A LinkageError cause is returned as is; otherwise the exception kind is mapped to a matching
	 * error, defaulting to IncompatibleClassChangeError. The checks run in sequence, so the last
	 * matching type wins, and the cause is the original cause when present, else the exception
	 * itself.
	 */
	static LinkageError failure(java.lang.ReflectiveOperationException ex) {
		if (ex.getCause() instanceof LinkageError) {
			return (LinkageError) ex.getCause();
		} else {
			LinkageError result = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				result = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				result = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				result = new NoSuchFieldError(ex.getMessage());
			}
			result.initCause(ex.getCause() == null ? ex : ex.getCause());
			return result;
		}
	}

	/**
	 * The unchecked cast to T is erased, so checked throwables escape methods that do not declare
	 * them; the RuntimeException return type lets callers write throw pass(t).
	 */
	static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
		throw (T) t;
	}

}

private static boolean assertionsOff;
}
