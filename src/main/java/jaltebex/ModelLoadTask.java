/*
 * Decides how to handle one versioned local file for the owner's game and hands the outcome to one
 * of several task objects. callUpdate first makes sure owner holds an APIModel, parsing one with
 * Gson from text it reads if there is none. It then builds two paths from BootstrapConstants.PATH,
 * installs a new ErrorReporter on owner and picks a branch: the versioned target file is absent,
 * its hash check fails, it passes, or an exception is raised. Every outside operation runs through
 * a private static helper that links a call site once via CallBootstrap and keeps it in one slot
 * of the static Linkage.cells array. That array is shared by all instances and threads, so each
 * slot is linked at most once per class load and then reused.
 */
package jaltebex;

import com.google.gson.Gson;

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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Implements the raw Callable type, so call() returns Object; the body of the update is in
 * callUpdate, and call() only forwards through the site kept in cell 0.
 */
class ModelLoadTask implements Callable {
    /**
     * Only keeps the owner; no call site is linked here, because each helper links its own site
     * lazily the first time it runs.
     */
    ModelLoadTask(UpdateThread owner) {
        this.owner = owner;
    }

    /**
     * The value returned is whatever the cell 0 target yields, cast to Void; any throwable from
     * that target, checked or not, leaves unchanged through Linkage.pass.
     */
    @Override
    public Object call() throws Exception {
        return invokeCall(this);
    }

    /**
     * The steps run in a fixed order: notify, make sure an APIModel exists, read the version from
     * it, build the game directory path and install the ErrorReporter, build the versioned target
     * path, then branch. Only the hash check sits inside the try, so failures in the earlier steps
     * or in the absent-file branch leave the method instead of reaching reportError.
     */
    public Void callUpdate() throws Exception {
        // A fresh _6qRS wrapping this task goes to notifyStart before any text is read, so this
        // step runs even when a later step throws.
        notifyStart(new _6qRS(this));
        // ownerFrame yields a JFrame that readTitle turns into a String; that String is the JSON
        // parsed just below, so this read must come before fromJson.
        String content = readTitle(ownerFrame(this.owner));
        // A new Gson is built on every call but is used only when the owner holds no APIModel yet.
        Gson gson = new Gson();
        // The parse runs only when currentApi reports null, so an APIModel the owner already holds
        // is kept and the text read above goes unused.
        if (currentApi(this.owner) == null) {
            // fromJson goes through an (Object,Object,Object)Object site, so the cast to APIModel
            // throws ClassCastException if the target returns some other type; storeApi's own
            // return value is dropped.
            storeApi(this.owner, (APIModel)fromJson(gson, content, APIModel.class));
        }

        // version is read after the possible store above and is reused later: as a piece of the
        // target path, as the third argument to every urlSpec helper, and as the first argument to
        // hashMatches.
        String version = versionOf(apiOf(this.owner));
        // appendPart9 uses cell 10 and is handed the new builder and BootstrapConstants.PATH; the
        // builder it returns is the start of the chain below.
        StringBuilder builder = appendPart9(new StringBuilder(), BootstrapConstants.PATH);
        String osPart;
        if (platformOs() != OperatingSystem.WINDOWS && platformOsCheck() != OperatingSystem.LINUX) {
            osPart = "";
        } else {
            osPart = "";
        }

        // The nested calls run from the inside out, so the builder receives, in this order,
        // osPart, the name gameDirName gives for the game model of the owner's APIModel,
        // File.separator, an empty string, File.separator and an empty string; each step is given
        // the builder the step inside it returned, and toPathString turns the final one into the
        // String for the File.
        File gameDir = new File(toPathString(appendPart13(appendPart14(appendPart15(appendPart16(appendPart17(appendPart18(builder, osPart), gameDirName(gameModelOf(apiModelOf(this.owner)))), File.separator), ""), File.separator), "")));
        // The ErrorReporter is built from the String that absolutePath yields for gameDir and is
        // handed to owner; a new one is made on every callUpdate.
        storeHandler(this.owner, new ErrorReporter(absolutePath(gameDir)));
        // The logger is taken from the ErrorReporter that handlerOf reads from owner, after
        // storeHandler has run on the line above.
        logMessage(loggerOf(handlerOf(this.owner)), "");
        // A second builder, separate from the first, so nothing appended for gameDir carries into
        // the target path; cell 28 seeds it with BootstrapConstants.PATH.
        StringBuilder targetBuilder = appendPart27(new StringBuilder(), BootstrapConstants.PATH);
        String targetOsPart;
        if (platformOsRoot() != OperatingSystem.WINDOWS && platformOsRootCheck() != OperatingSystem.LINUX) {
            targetOsPart = "";
        } else {
            targetOsPart = "";
        }

        // Same chain shape as gameDir but with two extra pieces: for a version string v the
        // builder receives targetOsPart, the game directory name, File.separator, an empty string,
        // File.separator, an empty string, v and a final empty string, so unlike gameDir this path
        // depends on the version.
        File targetFile = new File(toPath(appendPart31(appendPart32(appendPart33(appendPart34(appendPart35(appendPart36(appendPart37(appendPart38(targetBuilder, targetOsPart), gameDirNameAlt(gameModelOfAlt(apiModelOfAlt(this.owner)))), File.separator), ""), File.separator), ""), version), "")));
        // exists goes through an (Object)boolean site; when it reports false the hash check is
        // skipped entirely and none of the temp-file work below runs.
        if (!exists(targetFile)) {
            // new URL throws MalformedURLException for a spec it cannot parse; this line is
            // outside the try below, so such a failure leaves callUpdate rather than reaching
            // reportError.
            storeUrl(this.owner, new URL(urlSpec("", "", version)));
            logMessage2(loggerOfAlt(handlerOfAlt(this.owner)), "");
            // submitTask links cell 49 with the same (Object)void type as notifyStart and receives
            // a new f2RX built around this task.
            submitTask(new f2RX(this));
        } else {
            // Both stay null unless openStream returns a stream; the test after this block depends
            // on those nulls.
            File tempFile = null;
            String hash = null;
            try {
                // openStream sits inside the try, so any exception it throws goes to the catch
                // branch instead of leaving callUpdate.
                InputStream stream = openStream(targetFile, "");
                if (stream != null) {
                    // The stream is closed at once; only whether it was non-null is used, and the
                    // file's content reaches the temp file through copyStream instead.
                    stream.close();
                    // createTempFile receives null as its second argument; invokeExact passes it
                    // as an ordinary Object argument.
                    tempFile = createTempFile("", null);
                    // The boolean from checkFile is not used, so the copy below runs whatever it
                    // reports.
                    checkFile(tempFile);
                    copyStream(targetFile, tempFile);
                    // initFile runs on the temp copy before hashing, so the hash below is taken
                    // from the copy after this step and not from targetFile itself.
                    initFile(tempFile, "", "");
                    // hashOf receives HashAlgorithm.MD5 and the temp file as Object arguments and
                    // returns the String kept in hash.
                    hash = hashOf(HashAlgorithm.MD5, tempFile);
                    // The temp file is deleted before the comparison; tempFile still holds a
                    // non-null reference afterward, which is all the test below looks at. The
                    // boolean from deleteFile is not used.
                    deleteFile(tempFile);
                }

                // Missing or mismatching local copy: fetch it again
                if (tempFile != null && !hashMatches(version, hash) || stream == null) {
                    // This URL is built inside the try, so a malformed spec here is caught and the
                    // catch branch builds yet another URL from urlSpecB.
                    storeUrlAlt(this.owner, new URL(urlSpecAlt("", "", version)));
                    logMessage3(loggerOfB(handlerOfB(this.owner)), "");
                    // submitTask2 links its own cell, 63, and receives a new R56r built around
                    // this task.
                    submitTask2(new R56r(this));
                } else {
                    logMessage4(loggerOfC(handlerOfC(this.owner)), "");
                    // submitTask3 links cell 67 and receives a new IeGt built around this task;
                    // this is the path taken when a stream was returned and hashMatches was true.
                    submitTask3(new IeGt(this));
                }
            } catch (Exception error) {
                // The catch covers the whole try, so an exception thrown by logMessage3,
                // logMessage4, submitTask2 or submitTask3 also lands here, and submitTask4 then
                // runs after one of those was already called.
                reportError(error);
                // This line is not inside any try, so a MalformedURLException from it leaves
                // callUpdate, which declares throws Exception.
                storeUrlB(this.owner, new URL(urlSpecB("", "", version)));
                logMessage5(loggerOfD(handlerOfD(this.owner)), "");
                submitTask4(new sKYX(this));
            }
        }

        // Normal paths return null; the outcome reaches others only through what the helpers
        // stored on owner and the task objects they were given.
        return null;
    }

    /**
     * Package-private and final, so classes in the jaltebex package such as the task objects built
     * around this instance can read it; every owner-based helper receives it as its first
     * argument.
     */
    final UpdateThread owner;

    /**
     * Every helper repeats this pattern: read its cell, and if it is empty link a site and keep
     * it. keep stores with compareAndSet, so when two threads race both may link, but only the
     * first stored Linkage survives and both use it. A LinkageError raised while linking is stored
     * in the cell instead, so later calls rethrow that same error and never retry.
     */
    private static Void invokeCall(Object self) {
        Linkage linked = (Linkage)Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site receives bootstrapHandle(), a lookup for this class, the empty name
                // and callVoidType(); those last three become the bootstrap's arguments, and the
                // third is also the type the returned site must match.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        callVoidType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, (Object)null, error);
            }
        }

        try {
            // invokeExact needs the call's symbolic type to equal the site type exactly: the Void
            // cast and the Object-typed self make it (Object)Void, matching callVoidType, and
            // changing either would raise WrongMethodTypeException.
            return ((Void)((CallSite)linked.get()).getTarget().invokeExact(self));
        } catch (Throwable thrown) {
            // pass never returns; writing throw in front of it lets the compiler treat this branch
            // as the end of the method.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds a MethodHandle rather than a CallSite. Every other helper calls this while
     * linking, and the catch (LinkageError) around that call stores the error, so a failure cached
     * here makes every helper not yet linked fail for good too.
     */
    private static MethodHandle bootstrapHandle() {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        Linkage linked = (Linkage)Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic reports a missing or inaccessible method with
                // ReflectiveOperationException subtypes, which failure turns into the matching
                // LinkageError so it can be cached like any other link failure.
                linked = Linkage.keep(1, lookup.findStatic(CallBootstrap.class, "", threeObjectsType()), (LinkageError)null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, (Object)null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, (Object)null, error);
            }
        }

        // get() either returns the handle or rethrows the error stored with it.
        return (MethodHandle)linked.get();
    }

    /**
     * Used twice: as the bootstrap method's own type in bootstrapHandle and as fromJson's site
     * type.
     */
    private static MethodType threeObjectsType() {
        Class[] types = new Class[] {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, types);
    }

    /**
     * Uses Void.class, the reference type, rather than Void.TYPE, because invokeCall returns its
     * result cast to Void; voidObjectType below is the no-result form.
     */
    private static MethodType callVoidType() {
        Class[] types = new Class[] {Object.class};
        return MethodType.methodType(Void.class, types);
    }

    /**
     * Cell 2 with type (Object)void; the call is written as a statement with no cast, which is how
     * invokeExact matches a void return.
     */
    private static void notifyStart(Object self) {
        Linkage linked = (Linkage)Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by six helpers: notifyStart, submitTask, submitTask2, submitTask3, submitTask4 and
     * reportError, each still linking its own cell.
     */
    private static MethodType voidObjectType() {
        Class[] types = new Class[] {Object.class};
        return MethodType.methodType(Void.TYPE, types);
    }

    /**
     * Cell 3, type (Object)String; callUpdate passes the JFrame from ownerFrame and parses the
     * returned String as JSON.
     */
    private static String readTitle(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, (Object)null, error);
            }
        }

        try {
            // The argument is declared Object so the symbolic type stays (Object)String; a
            // narrower declared type would break invokeExact.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by seven helpers: readTitle, versionOf, toPathString, gameDirName, absolutePath,
     * toPath and gameDirNameAlt.
     */
    private static MethodType stringObjectType() {
        Class[] types = new Class[] {Object.class};
        return MethodType.methodType(String.class, types);
    }

    /**
     * Cell 4, type (Object)JFrame; it receives the owner and its result feeds readTitle straight
     * away.
     */
    private static JFrame ownerFrame(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        frameObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, (Object)null, error);
            }
        }

        try {
            return (JFrame)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType frameObjectType() {
        Class[] types = new Class[] {Object.class};
        return MethodType.methodType(JFrame.class, types);
    }

    /**
     * Cell 5; a null result is what makes callUpdate parse and store a new APIModel.
     */
    private static APIModel currentApi(Object self) {
        Linkage linked = (Linkage)Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        apiObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, (Object)null, error);
            }
        }

        try {
            return (APIModel)((CallSite)linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by currentApi, apiOf, apiModelOf and apiModelOfAlt; the four still link separate
     * sites in cells 5, 9, 22 and 42.
     */
    private static MethodType apiObjectType() {
        Class[] types = new Class[] {Object.class};
        return MethodType.methodType(APIModel.class, types);
    }

    /**
     * Cell 6, type (Object,Object)APIModel; it receives the owner and the parsed model, and
     * callUpdate drops the value it returns.
     */
    private static APIModel storeApi(Object self, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        apiTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, (Object)null, error);
            }
        }

        try {
            return (APIModel)((CallSite)linked.get()).getTarget().invokeExact(self, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType apiTwoObjectsType() {
        Class[] types = new Class[] {Object.class, Object.class};
        return MethodType.methodType(APIModel.class, types);
    }

    /**
     * Cell 7 reuses threeObjectsType, the same type as the bootstrap method; it receives the Gson,
     * the JSON text and APIModel.class.
     */
    private static Object fromJson(Object gson, Object json, Object type) {
        Linkage linked = (Linkage)Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        threeObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, (Object)null, error);
            }
        }

        try {
            // The Object cast leaves the value unchanged but keeps the symbolic return type
            // Object, which invokeExact requires here.
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(gson, json, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8; it receives the owner's APIModel and yields the version String used for the target
     * path, the URL specs and hashMatches.
     */
    private static String versionOf(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; unlike currentApi it is called after the possible store, so it sees whatever
     * storeApi left on owner.
     */
    private static APIModel apiOf(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        apiObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, (Object)null, error);
            }
        }

        try {
            return (APIModel)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10. Each appendPart helper uses the cell one above its number: appendPart9 uses 10,
     * appendPart27 uses 28 and appendPart38 uses 39.
     */
    private static StringBuilder appendPart9(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by all sixteen appendPart helpers.
     */
    private static MethodType builderTwoObjectsType() {
        Class[] types = new Class[] {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, types);
    }

    /**
     * Cell 11 with no arguments, so invokeExact is called with an empty argument list to match the
     * ()OperatingSystem type.
     */
    private static OperatingSystem platformOs() {
        Linkage linked = (Linkage)Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgOsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, (Object)null, error);
            }
        }

        try {
            return (OperatingSystem)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The empty Class array gives a type with no parameters; platformOs, platformOsCheck,
     * platformOsRoot and platformOsRootCheck all use it.
     */
    private static MethodType noArgOsType() {
        Class[] types = new Class[0];
        return MethodType.methodType(OperatingSystem.class, types);
    }

    /**
     * Cell 12; because of the && short-circuit in callUpdate it is called only when platformOs
     * returned something other than WINDOWS.
     */
    private static OperatingSystem platformOsCheck() {
        Linkage linked = (Linkage)Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgOsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, (Object)null, error);
            }
        }

        try {
            return (OperatingSystem)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; it turns the finished gameDir builder into the path String given to new File.
     */
    private static String toPathString(Object builder) {
        Linkage linked = (Linkage)Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14; outermost step of the gameDir chain, given the trailing empty string.
     */
    private static StringBuilder appendPart13(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; gameDir chain step given the second File.separator.
     */
    private static StringBuilder appendPart14(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16; gameDir chain step given the first empty string.
     */
    private static StringBuilder appendPart15(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; gameDir chain step given the first File.separator.
     */
    private static StringBuilder appendPart16(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18; gameDir chain step given the game directory name, which is computed after
     * appendPart18 has returned because arguments are evaluated left to right.
     */
    private static StringBuilder appendPart17(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19; innermost step of the gameDir chain, given the builder seeded with PATH and osPart.
     */
    private static StringBuilder appendPart18(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20; receives the GameModel from gameModelOf and yields the directory-name piece of the
     * gameDir path.
     */
    private static String gameDirName(Object model) {
        Linkage linked = (Linkage)Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(model);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21, type (Object)GameModel; it receives the APIModel from apiModelOf.
     */
    private static GameModel gameModelOf(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        gameObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, (Object)null, error);
            }
        }

        try {
            return (GameModel)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by gameModelOf and gameModelOfAlt.
     */
    private static MethodType gameObjectType() {
        Class[] types = new Class[] {Object.class};
        return MethodType.methodType(GameModel.class, types);
    }

    /**
     * Cell 22; innermost call of the directory-name lookup for gameDir, given the owner.
     */
    private static APIModel apiModelOf(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        apiObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, (Object)null, error);
            }
        }

        try {
            return (APIModel)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23; receives the owner and the new ErrorReporter, and callUpdate drops the value it
     * returns.
     */
    private static ErrorReporter storeHandler(Object owner, Object handler) {
        Linkage linked = (Linkage)Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        handlerTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, (Object)null, error);
            }
        }

        try {
            return (ErrorReporter)((CallSite)linked.get()).getTarget().invokeExact(owner, handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by storeHandler.
     */
    private static MethodType handlerTwoObjectsType() {
        Class[] types = new Class[] {Object.class, Object.class};
        return MethodType.methodType(ErrorReporter.class, types);
    }

    /**
     * Cell 24; receives gameDir and yields the String the ErrorReporter is built from.
     */
    private static String absolutePath(Object file) {
        Linkage linked = (Linkage)Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(file);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25, type (Object,Object)void; receives the logger and a message and returns nothing.
     */
    private static void logMessage(Object logger, Object message) {
        Linkage linked = (Linkage)Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(logger, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by logMessage through logMessage5 and by copyStream.
     */
    private static MethodType voidTwoObjectsType() {
        Class[] types = new Class[] {Object.class, Object.class};
        return MethodType.methodType(Void.TYPE, types);
    }

    /**
     * Cell 26; yields a log4j Logger from the ErrorReporter that handlerOf returned.
     */
    private static Logger loggerOf(Object handler) {
        Linkage linked = (Linkage)Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        loggerObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, (Object)null, error);
            }
        }

        try {
            return (Logger)((CallSite)linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by loggerOf, loggerOfAlt, loggerOfB, loggerOfC and loggerOfD.
     */
    private static MethodType loggerObjectType() {
        Class[] types = new Class[] {Object.class};
        return MethodType.methodType(Logger.class, types);
    }

    /**
     * Cell 27; receives the owner and yields the ErrorReporter the first log message is sent
     * through.
     */
    private static ErrorReporter handlerOf(Object owner) {
        Linkage linked = (Linkage)Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        handlerObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, (Object)null, error);
            }
        }

        try {
            return (ErrorReporter)((CallSite)linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by handlerOf, handlerOfAlt, handlerOfB, handlerOfC and handlerOfD.
     */
    private static MethodType handlerObjectType() {
        Class[] types = new Class[] {Object.class};
        return MethodType.methodType(ErrorReporter.class, types);
    }

    /**
     * Cell 28; seeds the target-path builder with BootstrapConstants.PATH, separate from
     * appendPart9's cell.
     */
    private static StringBuilder appendPart27(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29; its own site, not the one platformOs linked, even though the type is the same.
     */
    private static OperatingSystem platformOsRoot() {
        Linkage linked = (Linkage)Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgOsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, (Object)null, error);
            }
        }

        try {
            return (OperatingSystem)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30; called only when platformOsRoot returned something other than WINDOWS.
     */
    private static OperatingSystem platformOsRootCheck() {
        Linkage linked = (Linkage)Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        noArgOsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, (Object)null, error);
            }
        }

        try {
            return (OperatingSystem)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31; turns the finished target builder into the path String for targetFile.
     */
    private static String toPath(Object builder) {
        Linkage linked = (Linkage)Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32; outermost step of the target chain, given the trailing empty string.
     */
    private static StringBuilder appendPart31(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33; target chain step given the version String.
     */
    private static StringBuilder appendPart32(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34; target chain step given the second empty string.
     */
    private static StringBuilder appendPart33(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35; target chain step given the second File.separator.
     */
    private static StringBuilder appendPart34(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36; target chain step given the first empty string.
     */
    private static StringBuilder appendPart35(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37; target chain step given the first File.separator.
     */
    private static StringBuilder appendPart36(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38; target chain step given the name from gameDirNameAlt.
     */
    private static StringBuilder appendPart37(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39; innermost step of the target chain, given the builder seeded with PATH and
     * targetOsPart.
     */
    private static StringBuilder appendPart38(Object builder, Object value) {
        Linkage linked = (Linkage)Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        builderTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40; the target chain's counterpart of gameDirName, with its own site.
     */
    private static String gameDirNameAlt(Object model) {
        Linkage linked = (Linkage)Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(model);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41; receives the APIModel from apiModelOfAlt.
     */
    private static GameModel gameModelOfAlt(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        gameObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, (Object)null, error);
            }
        }

        try {
            return (GameModel)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42; receives the owner at the start of the target path's name lookup.
     */
    private static APIModel apiModelOfAlt(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        apiObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, (Object)null, error);
            }
        }

        try {
            return (APIModel)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43; receives targetFile, and its result alone decides whether the hash check runs.
     */
    private static boolean exists(Object file) {
        Linkage linked = (Linkage)Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        boolObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, (Object)null, error);
            }
        }

        try {
            // The boolean cast matches the primitive Boolean.TYPE in boolObjectType; a
            // Boolean.class site type would not match this call.
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(file);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by exists, checkFile and deleteFile.
     */
    private static MethodType boolObjectType() {
        Class[] types = new Class[] {Object.class};
        return MethodType.methodType(Boolean.TYPE, types);
    }

    /**
     * Cell 44; receives the owner and the URL for the absent-file branch, and callUpdate drops the
     * URL it returns.
     */
    private static URL storeUrl(Object owner, Object spec) {
        Linkage linked = (Linkage)Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        urlTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, (Object)null, error);
            }
        }

        try {
            return (URL)((CallSite)linked.get()).getTarget().invokeExact(owner, spec);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by storeUrl, storeUrlAlt and storeUrlB.
     */
    private static MethodType urlTwoObjectsType() {
        Class[] types = new Class[] {Object.class, Object.class};
        return MethodType.methodType(URL.class, types);
    }

    /**
     * Cell 45; callUpdate passes two empty strings and the version, and new URL parses the String
     * it returns.
     */
    private static String urlSpec(Object first, Object second, Object third) {
        Linkage linked = (Linkage)Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        urlThreeObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The return type is String, not URL; the URL is built by callUpdate from that String. Shared
     * by urlSpec, urlSpecAlt and urlSpecB.
     */
    private static MethodType urlThreeObjectsType() {
        Class[] types = new Class[] {Object.class, Object.class, Object.class};
        return MethodType.methodType(String.class, types);
    }

    /**
     * Cell 46; logs after storeUrl in the absent-file branch.
     */
    private static void logMessage2(Object logger, Object message) {
        Linkage linked = (Linkage)Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(logger, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47; yields the Logger for the absent-file branch from handlerOfAlt's result.
     */
    private static Logger loggerOfAlt(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        loggerObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, (Object)null, error);
            }
        }

        try {
            return (Logger)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48; receives the owner for the absent-file branch's logger.
     */
    private static ErrorReporter handlerOfAlt(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        handlerObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, (Object)null, error);
            }
        }

        try {
            return (ErrorReporter)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49; receives the f2RX task object.
     */
    private static void submitTask(Object task) {
        Linkage linked = (Linkage)Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 50, type (Object,Object)InputStream; a null result sends callUpdate to the fetch-again
     * branch.
     */
    private static InputStream openStream(Object file, Object mode) {
        Linkage linked = (Linkage)Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        streamTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, (Object)null, error);
            }
        }

        try {
            return (InputStream)((CallSite)linked.get()).getTarget().invokeExact(file, mode);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by openStream.
     */
    private static MethodType streamTwoObjectsType() {
        Class[] types = new Class[] {Object.class, Object.class};
        return MethodType.methodType(InputStream.class, types);
    }

    /**
     * Cell 51; yields the File that then goes through checkFile, copyStream, initFile, hashOf and
     * deleteFile, in that order.
     */
    private static File createTempFile(Object prefix, Object suffix) {
        Linkage linked = (Linkage)Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        fileTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, (Object)null, error);
            }
        }

        try {
            return (File)((CallSite)linked.get()).getTarget().invokeExact(prefix, suffix);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by createTempFile.
     */
    private static MethodType fileTwoObjectsType() {
        Class[] types = new Class[] {Object.class, Object.class};
        return MethodType.methodType(File.class, types);
    }

    /**
     * Cell 52; receives the temp file, and callUpdate ignores the boolean it returns.
     */
    private static boolean checkFile(Object file) {
        Linkage linked = (Linkage)Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        boolObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, (Object)null, error);
            }
        }

        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(file);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53; receives targetFile first and the temp file second.
     */
    private static void copyStream(Object source, Object target) {
        Linkage linked = (Linkage)Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(source, target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54, the only three-argument helper that returns nothing; it runs on the temp file
     * between the copy and the hash.
     */
    private static void initFile(Object file, Object first, Object second) {
        Linkage linked = (Linkage)Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidThreeObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(file, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by initFile.
     */
    private static MethodType voidThreeObjectsType() {
        Class[] types = new Class[] {Object.class, Object.class, Object.class};
        return MethodType.methodType(Void.TYPE, types);
    }

    /**
     * Cell 55; receives HashAlgorithm.MD5 and the temp file and yields the String compared by
     * hashMatches.
     */
    private static String hashOf(Object algorithm, Object file) {
        Linkage linked = (Linkage)Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(algorithm, file);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by hashOf.
     */
    private static MethodType stringTwoObjectsType() {
        Class[] types = new Class[] {Object.class, Object.class};
        return MethodType.methodType(String.class, types);
    }

    /**
     * Cell 56; runs before hashMatches, so the comparison uses only the String already computed.
     */
    private static boolean deleteFile(Object file) {
        Linkage linked = (Linkage)Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        boolObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, (Object)null, error);
            }
        }

        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(file);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 57; called only when tempFile is set, so hash has been assigned from hashOf by then. It
     * receives the version first and the hash second.
     */
    private static boolean hashMatches(Object expected, Object actual) {
        Linkage linked = (Linkage)Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        boolTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, (Object)null, error);
            }
        }

        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(expected, actual);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by hashMatches.
     */
    private static MethodType boolTwoObjectsType() {
        Class[] types = new Class[] {Object.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, types);
    }

    /**
     * Cell 58; receives the owner and the URL in the fetch-again branch.
     */
    private static URL storeUrlAlt(Object owner, Object spec) {
        Linkage linked = (Linkage)Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        urlTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, (Object)null, error);
            }
        }

        try {
            return (URL)((CallSite)linked.get()).getTarget().invokeExact(owner, spec);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 59; same three-argument shape as urlSpec but its own site.
     */
    private static String urlSpecAlt(Object first, Object second, Object third) {
        Linkage linked = (Linkage)Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        urlThreeObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 60; logs in the fetch-again branch, inside the try, so an exception from it goes to the
     * catch.
     */
    private static void logMessage3(Object logger, Object message) {
        Linkage linked = (Linkage)Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(logger, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 61; yields the Logger for the fetch-again branch.
     */
    private static Logger loggerOfB(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        loggerObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, (Object)null, error);
            }
        }

        try {
            return (Logger)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 62; receives the owner for the fetch-again branch's logger.
     */
    private static ErrorReporter handlerOfB(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        handlerObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, (Object)null, error);
            }
        }

        try {
            return (ErrorReporter)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 63; receives the R56r task object.
     */
    private static void submitTask2(Object task) {
        Linkage linked = (Linkage)Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 64; logs in the hash-match branch.
     */
    private static void logMessage4(Object logger, Object message) {
        Linkage linked = (Linkage)Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(logger, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 65; yields the Logger for the hash-match branch.
     */
    private static Logger loggerOfC(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        loggerObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, (Object)null, error);
            }
        }

        try {
            return (Logger)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 66; receives the owner for the hash-match branch's logger.
     */
    private static ErrorReporter handlerOfC(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        handlerObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, (Object)null, error);
            }
        }

        try {
            return (ErrorReporter)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 67; receives the IeGt task object.
     */
    private static void submitTask3(Object task) {
        Linkage linked = (Linkage)Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 68; receives the exception caught in callUpdate. Its catch variable is named error2
     * because error is already the parameter name.
     */
    private static void reportError(Object error) {
        Linkage linked = (Linkage)Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidObjectType()), (LinkageError)null);
            } catch (LinkageError error2) {
                linked = Linkage.keep(68, (Object)null, error2);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(error);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 69; receives the owner and the URL built in the catch branch.
     */
    private static URL storeUrlB(Object owner, Object spec) {
        Linkage linked = (Linkage)Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        urlTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, (Object)null, error);
            }
        }

        try {
            return (URL)((CallSite)linked.get()).getTarget().invokeExact(owner, spec);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 70; its String is parsed outside any try, so a bad spec escapes callUpdate.
     */
    private static String urlSpecB(Object first, Object second, Object third) {
        Linkage linked = (Linkage)Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        urlThreeObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 71; logs in the catch branch.
     */
    private static void logMessage5(Object logger, Object message) {
        Linkage linked = (Linkage)Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidTwoObjectsType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(logger, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 72; yields the Logger for the catch branch.
     */
    private static Logger loggerOfD(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        loggerObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, (Object)null, error);
            }
        }

        try {
            return (Logger)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 73; receives the owner for the catch branch's logger.
     */
    private static ErrorReporter handlerOfD(Object source) {
        Linkage linked = (Linkage)Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        handlerObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, (Object)null, error);
            }
        }

        try {
            return (ErrorReporter)((CallSite)linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 74 is the last slot of the 75-entry array; another helper needs a larger array, or
     * cells.get throws IndexOutOfBoundsException.
     */
    private static void submitTask4(Object task) {
        Linkage linked = (Linkage)Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidObjectType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches one bootstrapped call site (or its linkage failure) per index.
    private static final class Linkage {
        /**
         * compareAndSet writes only into an empty slot, then the slot is read back, so the caller
         * always gets the Linkage that won, which may not be the one it just built.
         */
        static Linkage keep(int index, Object site, LinkageError error) {
            cells.compareAndSet(index, (Object)null, new Linkage(site, error));
            return (Linkage)cells.get(index);
        }

        /**
         * A cached failure is rethrown as the same LinkageError object on every call, so a slot
         * that failed to link stays failed.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * args are the lookup, the name and the expected MethodType, so args[2] is what the site's
         * target type is checked against.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object result = handle.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // MethodType equality is exact; a target whose type differs from the requested one
                // in any parameter or return type is refused even if it could be adapted.
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // ClassCastException and WrongMethodTypeException are not Errors, so they end up
                // here wrapped in BootstrapMethodError, which is a LinkageError and so is cached
                // by the helpers' catch blocks.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup; any other shape
         * raises BootstrapMethodError without calling the handle.
         */
        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() >= 2 && handle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    // The handle's result goes through identity for the Class in args[2], so with
                    // invoke's conversions it must fit that class or the call throws.
                    return MethodHandles.identity((Class)args[2]).invoke(handle.invokeWithArguments(args));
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
         * Turns a reflection failure into a LinkageError so it can be cached; a cause that is
         * already a LinkageError is returned as it stands.
         */
        static LinkageError failure(ReflectiveOperationException source) {
            if (source.getCause() instanceof LinkageError) {
                return (LinkageError)source.getCause();
            } else {
                // IncompatibleClassChangeError is the default. The three checks below cannot both
                // match, since the three exception classes are distinct subclasses, so at most one
                // replaces it; for example a NoSuchMethodException with no cause becomes a
                // NoSuchMethodError with the same message, whose cause is set to that exception.
                LinkageError failure = new IncompatibleClassChangeError(source.getMessage());
                if (source instanceof IllegalAccessException) {
                    failure = new IllegalAccessError(source.getMessage());
                }

                if (source instanceof NoSuchMethodException) {
                    failure = new NoSuchMethodError(source.getMessage());
                }

                if (source instanceof NoSuchFieldException) {
                    failure = new NoSuchFieldError(source.getMessage());
                }

                ((LinkageError)failure).initCause(source.getCause() == null ? source : source.getCause());
                return (LinkageError)failure;
            }
        }

        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The RuntimeException return type is never produced; it only lets callers write throw
            // in front of the call, while the type parameter lets a checked exception pass without
            // being declared.
            throw (T)thrown;
        }

        /**
         * The linked CallSite or MethodHandle, or null when error is set.
         */
        final Object value;
        /**
         * Non-null only for a slot that failed to link; get() checks it before the value.
         */
        final LinkageError error;
        /**
         * One slot per helper, indices 0 to 74; an empty slot means that helper has not linked
         * yet.
         */
        static final AtomicReferenceArray cells = new AtomicReferenceArray(75);

        /**
         * The two fields are final, and a Linkage reaches other threads only through the atomic
         * array.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
    }
}
