/*
 * Builds an argument list from a program path and extra arguments. Once started as a thread, it
 * runs that list as an external process, copies the error stream to System.err on a second thread,
 * and echoes output lines to System.out until the output ends or the closed check trips. It then
 * destroys the process and fires an optional callback. Most field accesses and library calls go
 * through private static helpers. Each helper links a CallSite lazily from the CallBootstrap
 * handle and caches the site, or its linkage error, in its own slot of the shared Linkage table.
 * Arguments must be added before start().
 */
package jaltebex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Extends Thread so that start() runs the blocking read loop of run() on its own thread; calling
 * run() directly would block the caller until the child's output ends.
 */
public class ProcessLauncher extends Thread {
    /**
     * The program path given to every constructor, which places it first in the array handed to
     * its list-building site.
     */
    private String jvmpath;
    /**
     * Raw list of command parts; each constructor assigns a fresh ArrayList, and run copies it
     * into the String array handed to the process start site, so its elements are expected to be
     * Strings.
     */
    private ArrayList command;
    /**
     * Callback set through onDestroyProcess; run calls it only when the slot-35 read returns
     * non-null, so leaving it unset is allowed.
     */
    private DestroyProcessCallback onDestroyProcess;
    /**
     * The child process; run reads this field directly right after the slot-20 call, so it must be
     * set by then or getErrorStream throws NullPointerException.
     */
    private Process process;
    /**
     * Volatile, so a write made on another thread, such as through close(), is seen by the
     * launcher thread's read loop without locking.
     */
    private volatile boolean isClosed;
    /**
     * Cleared directly in the IOException handler of run; the public isLaunched() goes through
     * slot 18 instead.
     */
    private boolean isLaunched;
    private static boolean onOff; // never assigned, so every guard passes

    /**
     * Builds the command from the path and a single extra argument. The two-element array goes to
     * the slot-0 site, and its List result is copied into a new ArrayList so that later addCmd
     * calls change a list this launcher holds. Example: ("java", "-version") passes {"java",
     * "-version"}.
     */
    public ProcessLauncher(String jvmpath, String s) {
        if (onOff) return;
        if (onOff) return;
        isClosed = false;
        this.jvmpath = jvmpath;
        if (onOff) return;
        if (onOff) return;

        command = new ArrayList<>(toListOfPathAndArg(new String[]{jvmpath, s}));
        if (onOff) return;
    }

    /**
     * The slot-2 site is linked once and then invoked on every call, taking this launcher as a
     * plain Object and returning a Process.
     */
    public Process getProcess() {
        if (onOff) return null;
        if (onOff) return null;
        return processOf(this);
    }

    // Adds a single argument to the command
    public void addCmd(String str) {
        if (onOff) return;
        if (onOff) return;
        // The list comes from slot 14 and the append goes through slot 13. Appending after start()
        // changes the list but not the process already running, because run copies the command
        // into an array when it launches.
        addItem(commandForAddItem(this), str);
        if (onOff) return;
    }

    // Adds several arguments to the command
    public void addCmd(String[] str) {
        if (onOff) return;
        if (onOff) return;
        // Each call builds a fresh list from str through slot 5 and hands it, with the command
        // from slot 4, to the slot-3 site; the boolean result is ignored.
        appendAll(commandForAppendAll(this), toListOfArgs(str));
        if (onOff) return;
    }

    // Joins the command parts into one string
    @Override
    public String toString() {
        if (onOff) return null;
        if (onOff) return null;
        // Empty delimiter, prefix and suffix mean the parts are joined with nothing between them:
        // parts "java" and "-jar" would read "java-jar", not "java -jar".
        StringJoiner joiner = new StringJoiner("", "", "");
        if (onOff) return null;
        if (onOff) return null;
        // Walks the list from slot 8 with the slot-7 iterator; hasNext, next and the append each
        // go through their own sites, 9, 10 and 11.
        Iterator iterator = iteratorOf(commandForIterator(this));
        while (hasNext(iterator)) {
            if (onOff) return null;
            // The raw list yields Object, so a non-String element would throw ClassCastException
            // here rather than be skipped.
            String str = (String) next(iterator);
            if (onOff) return null;
            if (onOff) return null;
            appendTo(joiner, str);
            if (onOff) return null;
            if (onOff) return null;
        }
        // Converted through slot 12; an empty command gives an empty string, because the joiner's
        // prefix and suffix are both empty.
        return joinerToString(joiner);
    }

    /**
     * Path-only form: the one-element array goes through slot 6 and the result is copied into a
     * fresh ArrayList, ready for addCmd to append arguments.
     */
    public ProcessLauncher(String jvmpath) {
        if (onOff) return;
        if (onOff) return;
        isClosed = false;
        this.jvmpath = jvmpath;
        if (onOff) return;
        if (onOff) return;
        command = new ArrayList<>(toListOfPath(new String[]{jvmpath}));
        if (onOff) return;
    }

    /**
     * Path plus an argument array. The path list from slot 15 is copied into a new ArrayList
     * first, and only then is the args list from slot 17 added through slot 16, which keeps the
     * path ahead of every argument.
     */
    public ProcessLauncher(String jvmpath, String[] args) {
        if (onOff) return;
        if (onOff) return;
        isClosed = false;
        this.jvmpath = jvmpath;
        if (onOff) return;
        command = new ArrayList<>(toListOfCommandPath(new String[]{jvmpath}));
        if (onOff) return;
        addAll(command, toListOfCommandArgs(args));
        if (onOff) return;
    }

    /**
     * Reads through the slot-18 site, which takes this launcher as Object and must return a
     * boolean to match type6.
     */
    public boolean isLaunched() {
        if (onOff) return true;
        if (onOff) return true;
        return isLaunchedOf(this);
    }

    // Starts the command and echoes its output
    @Override
    public void run() {
        if (onOff) return;
        if (onOff) return;
        // The launched state is set before the start is attempted; the IOException handler clears
        // isLaunched again, so a failed start does not leave it set.
        setLaunched(this, true);
        if (onOff) return;
        if (onOff) return;
        try {
            // Arguments evaluate left to right. Slot 22 yields the Runtime, slot 24 the command,
            // and slots 26 and 25 its size for a new String array. Slot 23 fills that array, slot
            // 21 starts the process, and slot 20 stores it. The cast needs slot 23 to return a
            // String[]. An IOException from the start lands in the catch block below, because pass
            // rethrows it unchanged.
            setProcess(this, startProcess(getRuntime(), (String[]) toArray(commandForToArray(this), new String[sizeOf(commandForSize(this))])));
            // Drains the error stream so that a full pipe never blocks the process
            InputStream errorStream = this.process.getErrorStream();
            // The drain needs its own thread because this one stays blocked reading standard
            // output; the helper thread inherits this thread's daemon status.
            new Thread(() -> {
                try {
                    // transferTo copies until the child's error stream reaches end of file; an
                    // IOException during the copy only ends this helper thread.
                    errorStream.transferTo(System.err);
                } catch (IOException exception) {
                }
            }).start();
            if (onOff) return;
            if (onOff) return;
            // Standard output is taken from the process returned by slot 28, through slot 27,
            // unlike the error stream, which was read from the field.
            InputStream inputStream = getInputStream(processForInputStream(this));
            if (onOff) return;
            if (onOff) return;
            // No charset is given, so the reader decodes the child's output with the platform
            // default charset.
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            if (onOff) return;
            String inputLine;
            // Reads until the output ends or the launcher is closed
            while ((inputLine = readLine(in)) != null) {
                if (onOff) return;
                // The closed check runs only after a line arrives. A close while the child is
                // silent therefore takes effect only when its next line or end of output comes,
                // and that pending line is dropped, not printed.
                if (isClosedWhileReading(this)) break;
                if (onOff) return;
                // Lines are handed to the slot-31 site with System.out one at a time, in arrival
                // order.
                printLine(System.out, inputLine);
                if (onOff) return;
            }

            // Reached both on end of output and after a close, so a child still running after
            // close() is handed to the slot-32 destroy site here; slot 33 supplies it.
            destroyProcess(processForDestroy(this));
            if (onOff) return;
            if (onOff) return;
            // The empty string goes to the slot-34 site with System.out, after the process is
            // handled and before the callback.
            printEmptyLine(System.out, "");
            if (onOff) return;
            if (onOff) return;
            // The null check uses the slot-35 read, and the call uses a second read through slot
            // 37; the callback runs on this launcher thread.
            if (getOnDestroyProcess(this) != null) {
                if (onOff) return;
                invokeOnDestroy(getOnDestroyProcessOf(this));
                if (onOff) return;
            }
            // Runs only after the callback returns. If the callback throws a runtime exception,
            // this step is skipped, because the handler below catches IOException only.
            setStateAfterExit(this, false);
            if (onOff) return;
        } catch (IOException exception) {
            // Only IOException is handled here; any other exception ends the thread through its
            // uncaught-exception handler.
            isLaunched = false;
            if (onOff) return;
            // The o6Hl value from slot 42 gets two empty-string appends, through slot 41 first and
            // then slot 40, before it is passed to slot 39.
            logError(appendSecond(appendFirst(newMessage(), ""), ""));
            if (onOff) return;
            // The exception itself goes to slot 43 as an Object after the message has been logged.
            printStackTrace(exception);
            if (onOff) return;
        }
    }

    /**
     * Goes through slot 44; the raw ArrayList return type gives callers no element type checking.
     */
    public ArrayList getCommand() {
        if (onOff) return null;
        if (onOff) return null;
        return getCommandOf(this);
    }

    // Callback run when the launched process ends.
    public void onDestroyProcess(DestroyProcessCallback callback) {
        if (onOff) return;
        if (onOff) return;
        // Can be set any time before the output loop ends, since run reads the callback only after
        // the loop.
        setOnDestroyProcess(this, callback);
        if (onOff) return;
    }

    // Marks the launcher as closed
    public void close() {
        if (onOff) return;
        if (onOff) return;
        // The slot-46 check makes repeated close() calls write only once; the check and the
        // slot-47 write are separate steps, not one atomic action.
        if (!isClosedOf(this)) {
            if (onOff) return;
            if (onOff) return;
            setClosed(this, true);
            if (onOff) return;
        }
        if (onOff) return;
    }

    /**
     * Returns the path through slot 48, typed (Object)String by type9, the same type the readLine
     * site uses.
     */
    public String getJvmpath() {
        if (onOff) return null;
        if (onOff) return null;
        return getJvmpathOf(this);
    }

    /**
     * Pattern shared by every helper below: read the slot, link on first use, cache the result or
     * the LinkageError with keep, then invokeExact the target. Slot 0 takes an Object[] and must
     * return List, matching type1.
     */
    private static List toListOfPathAndArg(Object[] array) {
        Linkage linked = Linkage.cells.get(0);
        // A null cell means no thread has linked this site yet. Two threads may both link, but
        // keep lets only the first result into the cell, and both then continue with it.
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError error) {
                // A linking failure is cached too, so every later call rethrows the same error
                // from get() instead of running the bootstrap again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types here to match type1 exactly: the argument is
            // declared Object[] and the result is cast to List. Declaring the parameter String[],
            // for example, would throw WrongMethodTypeException at run time.
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(array);
        } catch (Throwable throwable) {
            // pass rethrows the target's exception unchanged, checked or not, so an IOException
            // from a target reaches callers as itself rather than wrapped.
            throw Linkage.pass(throwable);
        }
    }

    // Bootstrap method shared by all call sites
    private static MethodHandle bootstrap() {
        // Slot 1 holds the bootstrap handle, found on CallBootstrap with type0. Its three Object
        // parameters line up with the three arguments callSite passes: the lookup, the name and
        // the MethodType.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(CallBootstrap.class, "", type0()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are mapped to a LinkageError by failure, so this cell holds
                // a LinkageError here as well, as every failed slot does.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // A cached failure is rethrown here on every call. Helpers call bootstrap() inside their
        // own try, so their LinkageError catch then caches the same error in their own slot.
        return (MethodHandle) linked.get();
    }

    /**
     * Shape of the bootstrap handle: three Object parameters and an Object result.
     */
    private static MethodType type0() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Shared by slots 0, 5, 6, 15 and 17: one Object[] in, List out. A new MethodType is built on
     * each call, which still matches because callSite compares types with equals, not identity.
     */
    private static MethodType type1() {
        Class<?>[] parameters = {Object[].class};
        return MethodType.methodType(List.class, parameters);
    }

    // Get the process obj
    private static Process processOf(Object owner) {
        // Slot 2 with type2, (Object)Process; getProcess passes this launcher in as a plain
        // Object.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Process) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by slots 2, 28, 32 and 33, which all take one Object and return a Process.
     */
    private static MethodType type2() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Process.class, parameters);
    }

    /**
     * Slot 3 with type3, (Object, Object)boolean: addCmd(String[]) passes the command list and the
     * argument list, and ignores the boolean.
     */
    private static boolean appendAll(Object x, Object y) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Also used by slot 13 (addItem) and slot 16 (addAll).
     */
    private static MethodType type3() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 4 returns the command typed ArrayList per type4; addCmd(String[]) fetches it anew
     * before each append.
     */
    private static ArrayList commandForAppendAll(Object owner) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (ArrayList) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Used by the six command readers: slots 4, 8, 14, 24, 26 and 44.
     */
    private static MethodType type4() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(ArrayList.class, parameters);
    }

    /**
     * Slot 5 turns addCmd's String[] into a List; array covariance lets the String[] stand where
     * type1 expects Object[].
     */
    private static List toListOfArgs(Object[] array) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(array);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 6 builds the initial list for the path-only constructor from a one-element array.
     */
    private static List toListOfPath(Object[] array) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(array);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Iterate ArrayList
    private static Iterator iteratorOf(Object command) {
        // Slot 7 with type5: it takes the list as Object and must return an Iterator.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(command);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * One Object in, Iterator out.
     */
    private static MethodType type5() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Iterator.class, parameters);
    }

    /**
     * Slot 8 supplies the command walked by toString.
     */
    private static ArrayList commandForIterator(Object owner) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (ArrayList) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 9 answers the loop condition in toString; type6, (Object)boolean, is shared with slots
     * 18, 30 and 46.
     */
    private static boolean hasNext(Object iterator) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType type6() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 10 returns the element as a plain Object; toString casts it to String afterwards.
     */
    private static Object next(Object iterator) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * One Object in, Object out, for slot 10.
     */
    private static MethodType type7() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 11 receives the joiner and the element and must return a StringJoiner per type8;
     * toString ignores that result and keeps using its own joiner.
     */
    private static StringJoiner appendTo(Object x, Object y) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StringJoiner) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Two Objects in, StringJoiner out, for slot 11.
     */
    private static MethodType type8() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringJoiner.class, parameters);
    }

    /**
     * Slot 12 turns the joiner into the final String, typed (Object)String by type9.
     */
    private static String joinerToString(Object joiner) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(joiner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by slots 12, 29 and 48.
     */
    private static MethodType type9() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    // add to command with an item
    private static boolean addItem(Object y, Object x) {
        // Slot 13 takes the list first and the item second, the order that addCmd(String) passes
        // them in.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(y, x);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 14 supplies the list for addCmd(String).
     */
    private static ArrayList commandForAddItem(Object owner) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (ArrayList) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 15 builds the path list for the array constructor, which copies it before anything is
     * appended.
     */
    private static List toListOfCommandPath(Object[] array) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(array);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 16 appends the argument list in the array constructor, which passes the command field
     * itself rather than fetching it through a site.
     */
    private static boolean addAll(Object x, Object y) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(x, y);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 17 turns the constructor's args array into a List.
     */
    private static List toListOfCommandArgs(Object[] array) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(array);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 18 backs isLaunched().
     */
    private static boolean isLaunchedOf(Object owner) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 19 with type10, (Object, boolean)void; run calls it with true before the process is
     * started.
     */
    private static void setLaunched(Object owner, boolean value) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(owner, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by slots 19, 38 and 47, each taking the launcher and a boolean and returning nothing.
     */
    private static MethodType type10() {
        Class<?>[] parameters = {Object.class, boolean.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Set the process
    private static void setProcess(Object owner, Process process) {
        // Slot 20 with type11. run reads the process field directly right after this call, so a
        // store missing here would surface as a NullPointerException at getErrorStream.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(owner, process);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Launcher as Object plus a Process in, nothing out, for slot 20.
     */
    private static MethodType type11() {
        Class<?>[] parameters = {Object.class, Process.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 21 is one of two helpers, with readLine, that declare IOException. That clause lets the
     * catch in run compile, while pass delivers the actual exception. type12 needs the Runtime
     * typed Object and the array typed String[].
     */
    private static Process startProcess(Object runtime, String[] params) throws IOException {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Process) ((CallSite) linked.get()).getTarget().invokeExact(runtime, params);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Object plus String[] in, Process out, for slot 21.
     */
    private static MethodType type12() {
        Class<?>[] parameters = {Object.class, String[].class};
        return MethodType.methodType(Process.class, parameters);
    }

    // Get runtime obj
    private static Runtime getRuntime() {
        // Slot 22 takes no arguments, per type13, and must return a Runtime.
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * No parameters, Runtime out.
     */
    private static MethodType type13() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Runtime.class, parameters);
    }

    // Simple ArrayList -> Array
    private static Object[] toArray(Object list, Object[] array) {
        // Slot 23 with type14, (Object, Object[])Object[]; run passes a String[] sized to the
        // command so that the result can be cast back to String[].
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (Object[]) ((CallSite) linked.get()).getTarget().invokeExact(list, array);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Object plus Object[] in, Object[] out, for slot 23.
     */
    private static MethodType type14() {
        Class<?>[] parameters = {Object.class, Object[].class};
        return MethodType.methodType(Object[].class, parameters);
    }

    /**
     * Slot 24 gives run the command to copy.
     */
    private static ArrayList commandForToArray(Object owner) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (ArrayList) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 25 returns the size as an int per type15, used by run as the array length.
     */
    private static int sizeOf(Object command) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(command);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * One Object in, int out, for slot 25.
     */
    private static MethodType type15() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 26 gives run the command whose size is measured.
     */
    private static ArrayList commandForSize(Object owner) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (ArrayList) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 27 with type16: the process goes in as Object and an InputStream comes out.
     */
    private static InputStream getInputStream(Object process) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(process);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * One Object in, InputStream out, for slot 27.
     */
    private static MethodType type16() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(InputStream.class, parameters);
    }

    /**
     * Slot 28 supplies the process whose standard output run reads.
     */
    private static Process processForInputStream(Object owner) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (Process) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 29 declares IOException like startProcess, so a read failure in the loop of run also
     * reaches the IOException handler; a null return ends that loop.
     */
    private static String readLine(Object in) throws IOException {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(in);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 30 is checked once for each line received in the loop of run.
     */
    private static boolean isClosedWhileReading(Object owner) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 31 with type17, (Object, Object)void, receives System.out and the line.
     */
    private static void printLine(Object out, Object line) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(out, line);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by slots 31 and 34.
     */
    private static MethodType type17() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 32 returns a Process per type2; run discards the result.
     */
    private static Process destroyProcess(Object process) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (Process) ((CallSite) linked.get()).getTarget().invokeExact(process);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 33 supplies the process handed to the slot-32 site.
     */
    private static Process processForDestroy(Object owner) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (Process) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 34 receives System.out and an empty string after the loop.
     */
    private static void printEmptyLine(Object stream, Object line) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream, line);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 35 feeds the null check in run; type18 makes it (Object)DestroyProcessCallback.
     */
    private static DestroyProcessCallback getOnDestroyProcess(Object owner) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (DestroyProcessCallback) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by slots 35 and 37.
     */
    private static MethodType type18() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(DestroyProcessCallback.class, parameters);
    }

    /**
     * Slot 36 runs the callback, passed as Object with a void result per type19.
     */
    private static void invokeOnDestroy(Object callback) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(callback);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by slots 36, 39 and 43, each taking one Object and returning nothing.
     */
    private static MethodType type19() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 37 is the second read of the callback, whose result is handed to slot 36.
     */
    private static DestroyProcessCallback getOnDestroyProcessOf(Object owner) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (DestroyProcessCallback) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 38 is the last step of run on the normal path, called with false.
     */
    private static void setStateAfterExit(Object owner, boolean value) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(owner, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 39 receives the finished o6Hl message in the IOException handler of run.
     */
    private static void logError(Object message) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(message);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 40 takes the o6Hl from slot 41 plus a string and returns o6Hl per type20; it is the
     * outer of the two appends.
     */
    private static o6Hl appendSecond(Object message, Object text) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (o6Hl) ((CallSite) linked.get()).getTarget().invokeExact(message, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by slots 40 and 41: two Objects in, o6Hl out.
     */
    private static MethodType type20() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(o6Hl.class, parameters);
    }

    /**
     * Slot 41 is applied first, directly to the value from slot 42.
     */
    private static o6Hl appendFirst(Object message, Object text) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (o6Hl) ((CallSite) linked.get()).getTarget().invokeExact(message, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 42 takes no arguments and yields the o6Hl that the message starts from.
     */
    private static o6Hl newMessage() {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (o6Hl) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * No parameters, o6Hl out.
     */
    private static MethodType type21() {
        Class<?>[] parameters = {};
        return MethodType.methodType(o6Hl.class, parameters);
    }

    /**
     * Slot 43 receives the IOException as a plain Object.
     */
    private static void printStackTrace(Object exception) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(exception);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 44 backs getCommand().
     */
    private static ArrayList getCommandOf(Object owner) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (ArrayList) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 45 stores the callback. Its parameter is typed DestroyProcessCallback, so type22 must
     * name that class rather than Object for invokeExact to match.
     */
    private static void setOnDestroyProcess(Object owner, DestroyProcessCallback callback) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(owner, callback);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Object plus DestroyProcessCallback in, nothing out, for slot 45.
     */
    private static MethodType type22() {
        Class<?>[] parameters = {Object.class, DestroyProcessCallback.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 46 is the check in close(), typed by type6 like the other boolean reads.
     */
    private static boolean isClosedOf(Object owner) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 47 is called by close() with true.
     */
    private static void setClosed(Object owner, boolean value) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(owner, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 48 backs getJvmpath().
     */
    private static String getJvmpathOf(Object owner) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48,
                        Linkage.callSite(bootstrap(), MethodHandles.lookup(), "", type9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Lazily linked invokedynamic call sites
    private static final class Linkage {
        /**
         * One cell per helper, indexed by that helper's fixed slot number; slot 48 is the last of
         * 49, so a new helper needs an unused index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Each keep call shown passes either a value with no error or an error with no value.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static {
            // Size 49 covers slots 0 through 48; any other index throws IndexOutOfBoundsException
            // from the array's get.
            cells = new AtomicReferenceArray<>(49);
        }

        /**
         * compareAndSet stores only into an empty cell, so the first linker wins. Reading the cell
         * again returns that winner, and a thread that linked too late drops its own result.
         */
        static Linkage keep(int k, Object value, LinkageError error) {
            cells.compareAndSet(k, null, new Linkage(value, error));
            return cells.get(k);
        }

        /**
         * Rethrows a cached error on every call, so a site that failed to link fails the same way
         * each time without a second bootstrap attempt.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with the lookup, the name and the expected MethodType, then rejects
         * any result that is not a CallSite or whose target type differs from arguments[2].
         */
        static Object callSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite))
                    throw new ClassCastException();

                // The target type must equal the MethodType the helper will pass to invokeExact; a
                // mismatch caught here becomes a cached linkage failure instead of an error on
                // every call.
                if (!((CallSite) site).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();

                return site;
            } catch (Error error) {
                // Errors, LinkageError included, pass through unchanged.
                throw error;
            } catch (Throwable throwable) {
                // Wrapping turns everything else, including the ClassCastException and
                // WrongMethodTypeException thrown above, into BootstrapMethodError, a LinkageError
                // that the helpers' catch clauses cache.
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * is; otherwise the default IncompatibleClassChangeError is replaced by the type-specific
         * error. Example: a NoSuchMethodException with no cause becomes a NoSuchMethodError with
         * the same message, and the exception itself as its cause.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());

            // The three checks are not chained with else, but the three exception classes are
            // unrelated siblings, so at most one replacement applies.
            if (cause instanceof IllegalAccessException)
                error = new IllegalAccessError(cause.getMessage());

            if (cause instanceof NoSuchMethodException)
                error = new NoSuchMethodError(cause.getMessage());

            if (cause instanceof NoSuchFieldException)
                error = new NoSuchFieldError(cause.getMessage());

            // The cause is the underlying cause when there is one, and otherwise the reflective
            // exception itself, so the trace leads back to the lookup failure.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());

            return error;
        }

        /**
         * Rethrows any Throwable without wrapping: T is inferred as RuntimeException at each call,
         * and the cast to T is erased, so checked exceptions escape methods that do not declare
         * them. It never returns; the RuntimeException return type only lets callers write throw
         * pass(...) so that the compiler sees the path end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            throw (T) x;
        }
    }

}
