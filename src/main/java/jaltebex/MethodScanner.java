/*
 * Finds, checks and records one annotated entry method on a class. run() gets a Class from this
 * holder, builds an instance of it and puts it into one map. It then scans the class's methods for
 * the first one carrying xA4e, checks its modifiers, first parameter and return type, and records
 * it in a second map. Most of these steps go through private static helpers. Each helper links a
 * CallSite on first use through one shared bootstrap handle and caches it in its own Linkage slot,
 * so every later call reuses that link, or rethrows the same linkage failure.
 */
package jaltebex;

import java.lang.annotation.Annotation;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class MethodScanner extends AttributeHolder
{
	// When set, run() does nothing.
	public static boolean $assertionsDisabled$$;

	/**
	 * Passes all arguments to AttributeHolder unchanged; this class adds no state of its own.
	 */
	public MethodScanner(HashMap map, Object obj, String str, ClassLoader classLoader, Object[] obs)
	{
		super(map, obj, str, classLoader, obs);
	}

	/**
	 * Any failed check, a missing annotated method or a NoSuchMethodException surfaces as a
	 * checked Exception. Errors from the call-site helpers are rethrown unchanged.
	 */
	@Override
	public void run() throws Exception
	{
		// The flag is read once, so setting it while run() is already past this point does not
		// stop the scan.
		boolean disabled = $assertionsDisabled$$;
		if(!disabled)
		{
			Class cls = (Class) classOf(this);
			try
			{
				Constructor constructor = getConstructor(cls, null);
				Object obj = newInstance(constructor, null);
				// The instance is stored before any method is checked, so it stays in the map even
				// when a later check throws.
				put(mapOf(this), "", obj);
				final Method[] methods = getMethods(cls);
				for(int i = 0, len = methods.length; i < len; i++)
				{
					final Method method = methods[i];
					Annotation annotation = getAnnotation(method, xA4e.class);
					// Methods without the annotation are skipped. For the first one that has it,
					// the modifier check below tests equality with Modifier.PUBLIC. A public
					// static method gives 1 | 8 = 9, which is not 1, so it is rejected.
					if(annotation == null)
						continue;
					// The first annotated method must be exactly public, take a Cnka and return a PaneProvider
					if(getModifiers(method) != Modifier.PUBLIC)
						throw new Exception("");
					// The count check runs first so that index 0 exists. Only the first parameter
					// is compared, so further parameters of any type are accepted.
					if(method.getParameterCount() == 0 || getType(getParameters(method)[0]) != Cnka.class)
						throw new Exception("");
					if(getReturnType(method) != PaneProvider.class)
						throw new Exception("");
					// The method is recorded only after all three checks pass.
					putMethod(methodMapOf(this), "", method);
					// Scanning stops at the first annotated method, so any later annotated method
					// is never checked or recorded.
					return;
				}
				// Reached when no method carries the annotation, including when the method array
				// is empty.
				throw new Exception("");
			}
			catch(NoSuchMethodException ex)
			{
				// The NoSuchMethodException is kept as the cause.
				throw new Exception("", ex);
			}
		}
	}

	/**
	 * Shared pattern for every helper below: read its fixed slot and link the site on first use.
	 * If linking throws a LinkageError, that error is cached in the slot in place of the site. The
	 * target is then called with invokeExact, so the casts on argument and result must match the
	 * site's MethodType exactly. Any Throwable is rethrown unchanged through pass.
	 */
	private static final Object classOf(Object arg) {
		final int id = 0;
		Linkage cs = Linkage.cells.get(id);
		if(cs == null)
			try {
				// bootstrapHandle() is called inside this try, so a failure to find the bootstrap
				// method is also cached in slot 0. The arguments reach the bootstrap as lookup,
				// name, type, which puts the type at index 2 where site() checks it.
				cs = Linkage.keep(id, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", unaryObjectType()), null);
			} catch (LinkageError e) {
				cs = Linkage.keep(id, null, e);
			}
		try {
			return (Object) ((CallSite) cs.get()).getTarget().invokeExact(arg);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	// Bootstrap method shared by all call sites of this class.
	private static final MethodHandle bootstrapHandle() {
		// Slot 1 holds the bootstrap handle itself. Reflective lookup failures are turned into
		// matching LinkageErrors by failure() before caching.
		final int id = 1;
		Linkage cs = Linkage.cells.get(id);
		if(cs == null)
			try {
				cs = Linkage.keep(id, MethodHandles.lookup().findStatic(CallBootstrap.class, "", ternaryObjectType()), null);
			} catch (ReflectiveOperationException e) {
				cs = Linkage.keep(id, null, Linkage.failure(e));
			} catch (LinkageError e) {
				cs = Linkage.keep(id, null, e);
			}
		// Either returns the cached handle or throws the cached error, which the callers' linking
		// code then caches for their own slot.
		return (MethodHandle) cs.get();
	}

	/**
	 * Serves both as the bootstrap's own type and as the site type for put and putMethod.
	 */
	private static final MethodType ternaryObjectType() {
		return MethodType.methodType(Object.class, new Class[] {
			Object.class, Object.class, Object.class
		});
	}

	private static final MethodType unaryObjectType() {
		return MethodType.methodType(Object.class, new Class[] {
			Object.class
		});
	}

	/**
	 * Slot 2, type (Object, Object[]) -> Object.
	 */
	private static final Object newInstance(Object arg, Object[] arg2) {
		final int id = 2;
		Linkage cs = Linkage.cells.get(id);
		if(cs == null)
			try {
				cs = Linkage.keep(id, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", invokeType()), null);
			} catch (LinkageError e) {
				cs = Linkage.keep(id, null, e);
			}
		try {
			return (Object) ((CallSite) cs.get()).getTarget().invokeExact(arg, arg2);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static final MethodType invokeType() {
		return MethodType.methodType(Object.class, new Class[] {
			Object.class, Object[].class
		});
	}

	/**
	 * Slot 3. The Constructor return type in constructorType lets the result cast match
	 * invokeExact.
	 */
	private static final Constructor getConstructor(Object arg, Class argA[]) {
		final int id = 3;
		Linkage cs = Linkage.cells.get(id);
		if(cs == null)
			try {
				cs = Linkage.keep(id, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", constructorType()), null);
			} catch (LinkageError e) {
				cs = Linkage.keep(id, null, e);
			}
		try {
			return (Constructor) ((CallSite) cs.get()).getTarget().invokeExact(arg, argA);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static final MethodType constructorType() {
		return MethodType.methodType(Constructor.class, new Class[] {
			Object.class, Class[].class
		});
	}

	/**
	 * Slot 4. It uses the three-Object type, so the map, key and value all pass as Object.
	 */
	private static final Object put(Object arg, Object arg2, Object arg3) {
		final int id = 4;
		Linkage cs = Linkage.cells.get(id);
		if(cs == null)
			try {
				cs = Linkage.keep(id, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ternaryObjectType()), null);
			} catch (LinkageError e) {
				cs = Linkage.keep(id, null, e);
			}
		try {
			return (Object) ((CallSite) cs.get()).getTarget().invokeExact(arg, arg2, arg3);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	/**
	 * Slot 5. It shares mapType with methodMapOf, but each has its own slot and is linked
	 * separately.
	 */
	private static final HashMap mapOf(Object arg) {
		final int id = 5;
		Linkage cs = Linkage.cells.get(id);
		if(cs == null)
			try {
				cs = Linkage.keep(id, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
			} catch (LinkageError e) {
				cs = Linkage.keep(id, null, e);
			}
		try {
			return (HashMap) ((CallSite) cs.get()).getTarget().invokeExact(arg);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static final MethodType mapType() {
		return MethodType.methodType(HashMap.class, new Class[] {
			Object.class
		});
	}

	/**
	 * Slot 6, type Object -> Method[].
	 */
	private static final Method[] getMethods(Object arg) {
		final int id = 6;
		Linkage cs = Linkage.cells.get(id);
		if(cs == null)
			try {
				cs = Linkage.keep(id, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodsType()), null);
			} catch (LinkageError e) {
				cs = Linkage.keep(id, null, e);
			}
		try {
			return (Method[]) ((CallSite) cs.get()).getTarget().invokeExact(arg);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static final MethodType methodsType() {
		return MethodType.methodType(Method[].class, new Class[] {
			Object.class
		});
	}

	/**
	 * Slot 7. The annotation class is passed as a plain Object argument.
	 */
	private static final Annotation getAnnotation(Object arg, Object arg2) {
		final int id = 7;
		Linkage cs = Linkage.cells.get(id);
		if(cs == null)
			try {
				cs = Linkage.keep(id, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", annotationType()), null);
			} catch (LinkageError e) {
				cs = Linkage.keep(id, null, e);
			}
		try {
			return (Annotation) ((CallSite) cs.get()).getTarget().invokeExact(arg, arg2);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static final MethodType annotationType() {
		return MethodType.methodType(Annotation.class, new Class[] {
			Object.class, Object.class
		});
	}

	/**
	 * Slot 8. The (int) cast on the result is what makes the call type equal intType; any other
	 * result type would fail the exact invocation.
	 */
	private static final int getModifiers(Object arg) {
		final int id = 8;
		Linkage cs = Linkage.cells.get(id);
		if(cs == null)
			try {
				cs = Linkage.keep(id, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType()), null);
			} catch (LinkageError e) {
				cs = Linkage.keep(id, null, e);
			}
		try {
			return (int) ((CallSite) cs.get()).getTarget().invokeExact(arg);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static final MethodType intType() {
		return MethodType.methodType(int.class, new Class[] {
			Object.class
		});
	}

	/**
	 * Slot 9, type Object -> Class.
	 */
	private static final Class getType(Object arg) {
		final int id = 9;
		Linkage cs = Linkage.cells.get(id);
		if(cs == null)
			try {
				cs = Linkage.keep(id, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", classType()), null);
			} catch (LinkageError e) {
				cs = Linkage.keep(id, null, e);
			}
		try {
			return (Class) ((CallSite) cs.get()).getTarget().invokeExact(arg);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static final MethodType classType() {
		return MethodType.methodType(Class.class, new Class[] {
			Object.class
		});
	}

	/**
	 * Slot 10, type Object -> Parameter[].
	 */
	private static final Parameter[] getParameters(Object arg) {
		final int id = 10;
		Linkage cs = Linkage.cells.get(id);
		if(cs == null)
			try {
				cs = Linkage.keep(id, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", parametersType()), null);
			} catch (LinkageError e) {
				cs = Linkage.keep(id, null, e);
			}
		try {
			return (Parameter[]) ((CallSite) cs.get()).getTarget().invokeExact(arg);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static final MethodType parametersType() {
		return MethodType.methodType(java.lang.reflect.Parameter[].class, new Class[] {
			Object.class
		});
	}

	/**
	 * Slot 11. It reuses classType from getType but links its own site.
	 */
	private static final Class getReturnType(Object arg) {
		final int id = 11;
		Linkage cs = Linkage.cells.get(id);
		if(cs == null)
			try {
				cs = Linkage.keep(id, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", classType()), null);
			} catch (LinkageError e) {
				cs = Linkage.keep(id, null, e);
			}
		try {
			return (Class) ((CallSite) cs.get()).getTarget().invokeExact(arg);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	/**
	 * Slot 12, same three-Object type as put.
	 */
	private static final Object putMethod(Object arg, Object arg2, Object arg3) {
		final int id = 12;
		Linkage cs = Linkage.cells.get(id);
		if(cs == null)
			try {
				cs = Linkage.keep(id, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ternaryObjectType()), null);
			} catch (LinkageError e) {
				cs = Linkage.keep(id, null, e);
			}
		try {
			return (Object) ((CallSite) cs.get()).getTarget().invokeExact(arg, arg2, arg3);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	/**
	 * Slot 13, the last of the fourteen slots.
	 */
	private static final HashMap methodMapOf(Object arg) {
		final int id = 13;
		Linkage cs = Linkage.cells.get(id);
		if(cs == null)
			try {
				cs = Linkage.keep(id, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
			} catch (LinkageError e) {
				cs = Linkage.keep(id, null, e);
			}
		try {
			return (HashMap) ((CallSite) cs.get()).getTarget().invokeExact(arg);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

    // Caches each linked call site (or its linkage failure) once per slot.
    private static final class Linkage {

        /**
         * One slot per helper id, 0 to 13. A slot goes from null to a Linkage once and never
         * changes afterwards.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(14);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first value stored. A thread that loses the race gets the
         * winner's Linkage from the re-read, so all threads share one site or one error.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A cached failure is rethrown on each call, so a broken link fails the same way every
         * time without being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Errors from the bootstrap pass through untouched. A non-CallSite result, or a target
         * whose type differs from args[2], becomes a BootstrapMethodError. For example, a target
         * returning Object at a site that expects int fails here, not later at invokeExact.
         */
        static Object site(MethodHandle boot, Object... args) {
            try {
                Object o = boot.invokeWithArguments(args);
                if (!(o instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite)o).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return o;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap of at least two parameters whose first is a Lookup. It invokes the
         * bootstrap and passes the result through an identity handle typed by args[2], which
         * converts it to that class or throws.
         */
        static Object constant(MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2 ||
                        boot.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).
                        invoke(boot.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * An existing LinkageError cause is returned as is. Otherwise the later instanceof checks
         * override the default IncompatibleClassChangeError. For example, a NoSuchMethodException
         * with no cause becomes a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError ret = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                ret = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                ret = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                ret = new NoSuchFieldError(e.getMessage());
            ret.initCause(e.getCause() == null ? e : e.getCause());
            return ret;
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            // The unchecked cast lets a checked Throwable escape undeclared. The RuntimeException
            // return type only lets callers write throw pass(t), since this method never returns.
            throw (T)error;
        }
    }
}
