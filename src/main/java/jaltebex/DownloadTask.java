/*
 * Builds a local path for a theme file under BootstrapConstants.PATH, passes each entry listed for
 * that theme to a per-entry step, and downloads the file when it is missing or when its MD5
 * checksum differs from a digest string taken from the theme. Most steps go through a private
 * static helper that invokes a cached CallSite; the helpers differ only in their cell index and
 * MethodType. Linkage holds the shared state: a 60-slot array in which each helper stores its
 * linked site on first use, or the LinkageError that linking raised. Every model, logger and
 * progress-bar lookup in execute starts from the UpdateThread kept in outer, and the three
 * callback objects are built around this task.
 */
package jaltebex;

import fr.soldania.model.APIModel;
import fr.soldania.model.GameModel;
import fr.soldania.model.ThemeModel;

import java.io.File;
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
 * Implemented as a raw Callable, so call is declared to return Object and hands back whatever the
 * site in cell 0 produces, typed as Void.
 */
class DownloadTask implements Callable {
    /**
     * Stores the owning UpdateThread without any check; every lookup chain in execute begins from
     * this reference.
     */
    DownloadTask(UpdateThread outer) {
        this.outer = outer;
    }

    /**
     * Does not invoke execute directly: it passes this task to the call site linked in cell 0,
     * whose target comes from the CallBootstrap method, and returns that target's Void result.
     */
    public Object call() throws Exception { 
        return runTask(this);
    }

    /**
     * Runs the sequence in one pass: resolve the theme and its digest string, build the target
     * path, handle the listed entries, then download if needed. Any exception from a helper's
     * target, checked or not, reaches the caller unchanged because pass rethrows it without
     * wrapping.
     */
    public Void execute() throws Exception {
        // The theme fetched here is used only for the digest string; the later steps fetch it
        // again through their own helpers, each bound to a different cell, so no ThemeModel
        // reference is shared between steps.
        var theme = themeOf(
            apiOf(outer));
            // This string is used twice: as the last named piece of the file path and as the
            // expected digest compared with the file's MD5 checksum. A new value therefore gives a
            // new path, which normally does not exist yet and so leads to a download.
            String fingerprint = themeName(theme);
            // The appends are nested, so they run from the innermost out: PATH first through
            // append, then appendSeg10 down to appendSeg0, and toPath turns the builder into the
            // String for File. Piece order: the operating-system choice (currentOs2 is consulted
            // only when currentOs is not WINDOWS), the game string, separator, a literal,
            // separator, a literal, separator, the normalized theme id, a literal, the fingerprint
            // and a final literal.
            var dir = new File(toPath(
                appendSeg0(
                    appendSeg1(
                        appendSeg2(
                            appendSeg3(
                                appendSeg4(
                                    appendSeg5(
                                        appendSeg6(
                                            appendSeg7(
                                                appendSeg8(
                                                    appendSeg9(
                                                        appendSeg10(
                                                            append(
                                                                new StringBuilder(),
                                                                    BootstrapConstants.PATH),
                                                            currentOs() == OperatingSystem.WINDOWS || currentOs2() == OperatingSystem.LINUX
                                                                ? ""
                                                                : ""),
                                                        gameName(gameOf(
                                                            apiOf2(outer)))),
                                                    File.separator),
                                                ""),
                                            File.separator),
                                        ""),
                                    File.separator),
                                normalizeId(themeId(
                                    themeOf2(
                                        apiOf4(outer))))),
                            ""),
                        fingerprint),
                    "")));
            // The list is requested with outer, the path just built and the normalized theme id,
            // and is read once; its elements are cast to File in the loop, so any other element
            // type fails there with ClassCastException.
            var oldThemes = listEntries(outer, dir, normalizeId2(
                themeId2(
                    themeOf3(
                        apiOf5(outer)))));
            // Logging, the UUIr callback and the per-entry pass happen only when the list has at
            // least one element; an empty list goes straight to the download check.
            if (sizeOf(oldThemes) > 0) {
                // The logger is reached through the ErrorReporter returned for outer rather than a
                // field, so each of the three log calls in execute performs its own chain of
                // lookups.
                logMessage(
                    loggerOf(
                        settingsOf(outer)),
                    "");
                // UUIr receives this task and is handed to addCallback before any entry is
                // processed.
                addCallback(
                    new UUIr(this)
);

                // Iteration uses the site-based iteratorOf, hasNext and nextElement instead of a
                // for-each loop; the boolean returned by processFile is discarded, so a false
                // result stops neither the loop nor the download check.
                Iterator iterator = iteratorOf(oldThemes);
                while (hasNext(iterator))
                    processFile((File) nextElement(iterator));
            }
            // Download when the file is missing, or when it is a file whose MD5 does not match
            if (!fileExists(dir) || isFile(dir) && !hashEquals(
                fingerprint,
                checksum(
                    HashAlgorithm.MD5,
                    dir))) {
                // The URL comes from buildUrl with two literal arguments and the piece derived
                // from the theme id; if the result is not a valid URL, new URL throws
                // MalformedURLException and execute leaves before any message is set or download
                // started.
                var req = new URL(buildUrl(
                    "",
                    "",
                    urlPart(
                        themeId3(
                            themeOf4(
                                apiOf6(outer))))));
                // Runs before the FileDownload is even constructed, so this message and the riRc
                // callback always precede the download.
                setMessage(
                    loggerOf2(
                        settingsOf2(outer)),
                    "");
                addCallback2(
                    new riRc(this)
);
                // FileDownload gets the URL, the same File that the existence and checksum test
                // examined, and the ImageProgressBar obtained from outer; startDownload returns
                // nothing, so a failure shows up here only as an exception.
                startDownload(
                    new FileDownload(req,
                        dir,
                        downloadOptions(outer)));
                // setLabel and the QHvp callback run only after startDownload returns normally; an
                // exception from the download skips both and leaves execute.
                setLabel(
                    loggerOf3(
                        settingsOf3(outer)),
                    "");
                addCallback3(
                    new QHvp(this)
);
            }
            // Void admits only null, so the result carries no information and callers learn of
            // failure only through exceptions.
            return null;
    }

    /**
     * Assigned once in the constructor and final, so every lookup during execute sees the same
     * UpdateThread.
     */
    final UpdateThread outer;

    /**
     * Finds the static CallBootstrap method once and caches its handle in cell 1; every other
     * helper passes this handle to site. A failed lookup is cached as well: a
     * ReflectiveOperationException is turned into a LinkageError by failure, and later calls
     * rethrow that same error from get instead of retrying.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null)
            try {
                // findStatic needs the declared type to equal signature0; a mismatch gives
                // NoSuchMethodException, which failure maps to NoSuchMethodError.
                linked = Linkage.keep(1,
                    MethodHandles.lookup().findStatic(CallBootstrap.class, "", signature0()),
                    null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                // A LinkageError raised by the lookup itself, for example when a class fails to
                // load, is stored as it is.
                linked = Linkage.keep(1, null, e);
            }
        // When the cell holds an error, get throws it instead of returning, so the cast is reached
        // only with a stored handle.
        return (MethodHandle) linked.get();
    }

    /**
     * Three Object parameters and an Object result, matching the three arguments that site passes
     * through invokeWithArguments: a lookup, a name and a MethodType.
     */
    private static MethodType signature0() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class);
    }

    /**
     * Cell 0 holds the site used by call. invokeExact demands that the call's static type equal
     * the target type, so the argument stays Object and the result is cast to Void, giving
     * (Object)Void as in signature1; changing either would raise WrongMethodTypeException.
     */
    private static Void runTask(Object p0) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null)
            try {
                linked = Linkage.keep(0,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        try {
            // pass rethrows whatever the target throws; the throw keyword only satisfies the
            // compiler, because pass never returns.
            return (Void) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Must equal the target type of the site in cell 0; otherwise site throws
     * WrongMethodTypeException, which its catch wraps in BootstrapMethodError, a LinkageError that
     * the helper then stores in its cell.
     */
    private static MethodType signature1() {
        return MethodType.methodType(Void.class, Object.class);
    }

    /**
     * Cell 2. The (Object)String shape from signature2 is shared with toPath, gameName,
     * normalizeId, themeId, normalizeId2, themeId2, urlPart and themeId3, yet each of them links
     * its own site in its own cell.
     */
    private static String themeName(Object p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null)
            try {
                linked = Linkage.keep(2,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * One shape for nine helpers; altering it changes the expected target type for all of them at
     * once.
     */
    private static MethodType signature2() {
        return MethodType.methodType(String.class, Object.class);
    }

    /**
     * Cell 3, type (Object)ThemeModel. The same shape is linked separately in cells 25, 30 and 48
     * for themeOf2, themeOf3 and themeOf4, so the bootstrap may bind each of the four sites
     * independently.
     */
    private static ThemeModel themeOf(Object p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null)
            try {
                linked = Linkage.keep(3,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        try {
            return (ThemeModel) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * The ThemeModel result must match the cast in the four themeOf helpers exactly; declaring
     * Object here, for instance, would make their invokeExact calls throw
     * WrongMethodTypeException.
     */
    private static MethodType signature3() {
        return MethodType.methodType(ThemeModel.class, Object.class);
    }

    /**
     * Cell 4, the first step of execute: it receives outer, and its APIModel result is what
     * themeOf is given.
     */
    private static APIModel apiOf(Object p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null)
            try {
                linked = Linkage.keep(4,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        try {
            return (APIModel) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Shared by apiOf, apiOf2, apiOf4, apiOf5 and apiOf6, which use cells 4, 22, 26, 31 and 49.
     */
    private static MethodType signature4() {
        return MethodType.methodType(APIModel.class, Object.class);
    }

    /**
     * Cell 5, the first append of the path: it receives the new StringBuilder and
     * BootstrapConstants.PATH, both passed as Object because the site type is (Object,
     * Object)StringBuilder.
     */
    private static StringBuilder append(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null)
            try {
                linked = Linkage.keep(5,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Used by append and all eleven appendSeg helpers; the StringBuilder result lets each call
     * feed straight into the next.
     */
    private static MethodType signature5() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    /**
     * Cell 6, a site with no arguments; its result is compared with == against
     * OperatingSystem.WINDOWS, so the target must return that very instance for the test to
     * succeed.
     */
    private static OperatingSystem currentOs() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null)
            try {
                linked = Linkage.keep(6,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        try {
            return (OperatingSystem) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * No parameters and an OperatingSystem result, used by both currentOs and currentOs2.
     */
    private static MethodType signature6() {
        return MethodType.methodType(OperatingSystem.class);
    }

    /**
     * Same type as currentOs but a separate site in cell 7; it runs only when currentOs did not
     * return WINDOWS, because || stops at the first true operand.
     */
    private static OperatingSystem currentOs2() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null)
            try {
                linked = Linkage.keep(7,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        try {
            return (OperatingSystem) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 8; converts the finished builder into the String given to new File, after all twelve
     * appends have run.
     */
    private static String toPath(Object p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null)
            try {
                linked = Linkage.keep(8,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 9. The appendSeg cells run from 9 for appendSeg0 up to 19 for appendSeg10, while
     * execution runs the other way, so this outermost call is the last append and adds the literal
     * after the fingerprint.
     */
    private static StringBuilder appendSeg0(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null)
            try {
                linked = Linkage.keep(9,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(9, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 10; appends the fingerprint, which places the digest string into the file path.
     */
    private static StringBuilder appendSeg1(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null)
            try {
                linked = Linkage.keep(10,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(10, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 11; appends the literal between the normalized theme id and the fingerprint.
     */
    private static StringBuilder appendSeg2(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null)
            try {
                linked = Linkage.keep(11,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(11, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 12; appends the theme id returned by normalizeId.
     */
    private static StringBuilder appendSeg3(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null)
            try {
                linked = Linkage.keep(12,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(12, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 13; appends the third File.separator, the one right before the normalized id.
     */
    private static StringBuilder appendSeg4(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null)
            try {
                linked = Linkage.keep(13,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(13, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 14; appends the literal between the second and third separators.
     */
    private static StringBuilder appendSeg5(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null)
            try {
                linked = Linkage.keep(14,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(14, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 15; appends the second File.separator.
     */
    private static StringBuilder appendSeg6(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null)
            try {
                linked = Linkage.keep(15,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(15, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 16; appends the literal between the first and second separators.
     */
    private static StringBuilder appendSeg7(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null)
            try {
                linked = Linkage.keep(16,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(16, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 17; appends the first File.separator, directly after the game string.
     */
    private static StringBuilder appendSeg8(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null)
            try {
                linked = Linkage.keep(17,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(17, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 18; appends the String that gameName derives from the GameModel.
     */
    private static StringBuilder appendSeg9(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null)
            try {
                linked = Linkage.keep(18,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(18, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 19; the first append after PATH, adding the value picked by the operating-system test.
     */
    private static StringBuilder appendSeg10(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null)
            try {
                linked = Linkage.keep(19,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(19, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 20; applied to the GameModel from gameOf, and its String result is the segment that
     * appendSeg9 adds.
     */
    private static String gameName(Object p0) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null)
            try {
                linked = Linkage.keep(20,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(20, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 21, type (Object)GameModel from signature7; it is given the APIModel returned by
     * apiOf2.
     */
    private static GameModel gameOf(Object p0) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null)
            try {
                linked = Linkage.keep(21,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(21, null, e);
            }
        try {
            return (GameModel) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Used only by gameOf.
     */
    private static MethodType signature7() {
        return MethodType.methodType(GameModel.class, Object.class);
    }

    /**
     * Cell 22; the APIModel lookup for the game segment, linked and evaluated separately from the
     * one in cell 4.
     */
    private static APIModel apiOf2(Object p0) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null)
            try {
                linked = Linkage.keep(22,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(22, null, e);
            }
        try {
            return (APIModel) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 23; its input is the result of themeId and its output the segment appendSeg3 adds. The
     * matching steps for listEntries use the separate cells 28 and 29.
     */
    private static String normalizeId(Object p0) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null)
            try {
                linked = Linkage.keep(23,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(23, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 24; reads a String from the ThemeModel returned by themeOf2.
     */
    private static String themeId(Object p0) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null)
            try {
                linked = Linkage.keep(24,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(24, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 25; resolves the ThemeModel for the path's id segment from the APIModel returned by
     * apiOf4.
     */
    private static ThemeModel themeOf2(Object p0) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null)
            try {
                linked = Linkage.keep(25,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(25, null, e);
            }
        try {
            return (ThemeModel) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 26; start of the lookup chain for the id segment of the path.
     */
    private static APIModel apiOf4(Object p0) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null)
            try {
                linked = Linkage.keep(26,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(26, null, e);
            }
        try {
            return (APIModel) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 27, three arguments in the order outer, target File, normalized id, all passed as
     * Object to match signature8; the List result is used raw.
     */
    private static List listEntries(Object p0, Object p1, Object p2) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null)
            try {
                linked = Linkage.keep(27,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature8()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(27, null, e);
            }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Three Object parameters and a List result; used only by listEntries.
     */
    private static MethodType signature8() {
        return MethodType.methodType(List.class, Object.class, Object.class, Object.class);
    }

    /**
     * Cell 28; same shape as normalizeId but its own site, and its result is the third argument of
     * listEntries.
     */
    private static String normalizeId2(Object p0) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null)
            try {
                linked = Linkage.keep(28,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(28, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 29; reads the theme id from the ThemeModel returned by themeOf3.
     */
    private static String themeId2(Object p0) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null)
            try {
                linked = Linkage.keep(29,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(29, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 30; ThemeModel lookup used only for the listEntries id.
     */
    private static ThemeModel themeOf3(Object p0) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null)
            try {
                linked = Linkage.keep(30,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(30, null, e);
            }
        try {
            return (ThemeModel) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 31; start of the lookup chain for the listEntries id.
     */
    private static APIModel apiOf5(Object p0) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null)
            try {
                linked = Linkage.keep(31,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(31, null, e);
            }
        try {
            return (APIModel) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 32. The primitive int result matches Integer.TYPE in signature9, so the cast must stay
     * (int); casting to Integer would change the call type and break invokeExact.
     */
    private static int sizeOf(Object p0) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null)
            try {
                linked = Linkage.keep(32,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(32, null, e);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * An int result for one Object argument; used only by sizeOf.
     */
    private static MethodType signature9() {
        return MethodType.methodType(Integer.TYPE, Object.class);
    }

    /**
     * Cell 33. The target returns void, so the call carries no cast and its type is (Object,
     * Object)void, matching Void.TYPE in signature10.
     */
    private static void logMessage(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null)
            try {
                linked = Linkage.keep(33,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(33, null, e);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Shared by logMessage, setMessage and setLabel, each called with the Logger from a loggerOf
     * helper and a literal.
     */
    private static MethodType signature10() {
        return MethodType.methodType(Void.TYPE, Object.class, Object.class);
    }

    /**
     * Cell 34; obtains a log4j Logger from the ErrorReporter that settingsOf returns.
     */
    private static Logger loggerOf(Object p0) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null)
            try {
                linked = Linkage.keep(34,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(34, null, e);
            }
        try {
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Shared by loggerOf, loggerOf2 and loggerOf3 in cells 34, 51 and 57.
     */
    private static MethodType signature11() {
        return MethodType.methodType(Logger.class, Object.class);
    }

    /**
     * Cell 35; obtains the ErrorReporter from outer for the first log call.
     */
    private static ErrorReporter settingsOf(Object p0) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null)
            try {
                linked = Linkage.keep(35,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(35, null, e);
            }
        try {
            return (ErrorReporter) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Shared by settingsOf, settingsOf2 and settingsOf3 in cells 35, 52 and 58.
     */
    private static MethodType signature12() {
        return MethodType.methodType(ErrorReporter.class, Object.class);
    }

    /**
     * Cell 36; receives the UUIr object built around this task.
     */
    private static void addCallback(Object p0) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null)
            try {
                linked = Linkage.keep(36,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(36, null, e);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * One Object argument and no result; shared by addCallback, addCallback2, addCallback3 and
     * startDownload.
     */
    private static MethodType signature13() {
        return MethodType.methodType(Void.TYPE, Object.class);
    }

    /**
     * Cell 37; turns the list from listEntries into the Iterator the loop walks.
     */
    private static Iterator iteratorOf(Object p0) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null)
            try {
                linked = Linkage.keep(37,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(37, null, e);
            }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * An Iterator result for one Object argument; used only by iteratorOf.
     */
    private static MethodType signature14() {
        return MethodType.methodType(Iterator.class, Object.class);
    }

    /**
     * Cell 38; the loop condition, a primitive boolean matching Boolean.TYPE, so the (boolean)
     * cast must stay primitive.
     */
    private static boolean hasNext(Object p0) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null)
            try {
                linked = Linkage.keep(38,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature15()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(38, null, e);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Shared by hasNext, processFile, fileExists and isFile, all returning a primitive boolean for
     * one argument.
     */
    private static MethodType signature15() {
        return MethodType.methodType(Boolean.TYPE, Object.class);
    }

    /**
     * Cell 39; called once per listed entry with the element cast to File.
     */
    private static boolean processFile(Object p0) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null)
            try {
                linked = Linkage.keep(39,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature15()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(39, null, e);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 40; the (Object) cast fixes the invocation's return type as Object, matching
     * signature16, before execute casts the element to File.
     */
    private static Object nextElement(Object p0) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null)
            try {
                linked = Linkage.keep(40,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature16()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(40, null, e);
            }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * An Object result for one Object argument; used only by nextElement.
     */
    private static MethodType signature16() {
        return MethodType.methodType(Object.class, Object.class);
    }

    /**
     * Cell 41, the first operand of the download test. For a missing file it yields false, the
     * test becomes true at once, and neither isFile nor checksum runs.
     */
    private static boolean fileExists(Object p0) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null)
            try {
                linked = Linkage.keep(41,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature15()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(41, null, e);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 42, consulted only when the path exists. A false result, for example for a directory,
     * ends the test with no download, since && binds tighter than ||.
     */
    private static boolean isFile(Object p0) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null)
            try {
                linked = Linkage.keep(42,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature15()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(42, null, e);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 43; compares the fingerprint, passed first, with the freshly computed digest, and is
     * reached only for an existing path that isFile accepts.
     */
    private static boolean hashEquals(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null)
            try {
                linked = Linkage.keep(43,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature17()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(43, null, e);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * A boolean result for two Object arguments; used only by hashEquals.
     */
    private static MethodType signature17() {
        return MethodType.methodType(Boolean.TYPE, Object.class, Object.class);
    }

    /**
     * Cell 44; receives HashAlgorithm.MD5 and the File, and runs only after both the existence and
     * isFile checks have passed.
     */
    private static String checksum(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null)
            try {
                linked = Linkage.keep(44,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature18()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(44, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * A String result for two Object arguments; used only by checksum.
     */
    private static MethodType signature18() {
        return MethodType.methodType(String.class, Object.class, Object.class);
    }

    /**
     * Cell 45; three arguments, the last being the piece from urlPart, and its String result goes
     * straight to new URL.
     */
    private static String buildUrl(Object p0, Object p1, Object p2) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null)
            try {
                linked = Linkage.keep(45,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature19()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(45, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * A String result for three Object arguments; used only by buildUrl.
     */
    private static MethodType signature19() {
        return MethodType.methodType(String.class, Object.class, Object.class, Object.class);
    }

    /**
     * Cell 46; applied to the id from themeId3, and its result is the third argument of buildUrl.
     */
    private static String urlPart(Object p0) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null)
            try {
                linked = Linkage.keep(46,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(46, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 47; reads the theme id from the ThemeModel returned by themeOf4.
     */
    private static String themeId3(Object p0) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null)
            try {
                linked = Linkage.keep(47,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(47, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 48; ThemeModel lookup used only for the download URL.
     */
    private static ThemeModel themeOf4(Object p0) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null)
            try {
                linked = Linkage.keep(48,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(48, null, e);
            }
        try {
            return (ThemeModel) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 49; start of the lookup chain for the download URL.
     */
    private static APIModel apiOf6(Object p0) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null)
            try {
                linked = Linkage.keep(49,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(49, null, e);
            }
        try {
            return (APIModel) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 50; the message set before the download, on the Logger from loggerOf2.
     */
    private static void setMessage(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null)
            try {
                linked = Linkage.keep(50,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(50, null, e);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 51; Logger for the pre-download message.
     */
    private static Logger loggerOf2(Object p0) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null)
            try {
                linked = Linkage.keep(51,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(51, null, e);
            }
        try {
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 52; ErrorReporter for the pre-download message.
     */
    private static ErrorReporter settingsOf2(Object p0) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null)
            try {
                linked = Linkage.keep(52,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(52, null, e);
            }
        try {
            return (ErrorReporter) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 53; receives the riRc object built around this task.
     */
    private static void addCallback2(Object p0) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null)
            try {
                linked = Linkage.keep(53,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(53, null, e);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 54; receives the FileDownload and returns nothing, so only an exception can report a
     * failure back to execute.
     */
    private static void startDownload(Object p0) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null)
            try {
                linked = Linkage.keep(54,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(54, null, e);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 55; obtains from outer the ImageProgressBar that becomes the third FileDownload
     * constructor argument.
     */
    private static ImageProgressBar downloadOptions(Object p0) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null)
            try {
                linked = Linkage.keep(55,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature20()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(55, null, e);
            }
        try {
            return (ImageProgressBar) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * An ImageProgressBar result for one Object argument; used only by downloadOptions.
     */
    private static MethodType signature20() {
        return MethodType.methodType(ImageProgressBar.class, Object.class);
    }

    /**
     * Cell 56; the call made after startDownload returns, on the Logger from loggerOf3.
     */
    private static void setLabel(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null)
            try {
                linked = Linkage.keep(56,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(56, null, e);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 57; Logger for the post-download call.
     */
    private static Logger loggerOf3(Object p0) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null)
            try {
                linked = Linkage.keep(57,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(57, null, e);
            }
        try {
            return (Logger) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 58; ErrorReporter for the post-download call.
     */
    private static ErrorReporter settingsOf3(Object p0) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null)
            try {
                linked = Linkage.keep(58,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(58, null, e);
            }
        try {
            return (ErrorReporter) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 59, the highest index and the last of the 60 slots, so another helper would need the
     * array length raised.
     */
    private static void addCallback3(Object p0) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null)
            try {
                linked = Linkage.keep(59,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(59, null, e);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Per-class cache with one slot per helper. Each slot is written at most once and holds either
     * a value or the LinkageError met while producing it.
     */
    private static final class Linkage {
        /**
         * Length 60 covers indices 0 to 59; a helper using index 60 or more would fail with an
         * IndexOutOfBoundsException when reading its slot.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(60);

        /**
         * First writer wins: compareAndSet stores only while the slot is still null, and the
         * slot's content is read afterwards, so two threads linking at once both get the same
         * Linkage and the loser's freshly built site is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            Linkage created = new Linkage(value, error);
            cells.compareAndSet(cell, null, created);
            return cells.get(cell);
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Rethrows the stored error on every call, so a failed link stays failed for the life of
         * the class. For example, if the bootstrap method cannot be found, cell 1 keeps a
         * NoSuchMethodError, each helper's first site call hits it and stores it in its own cell,
         * and every later call throws it again.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Invokes the bootstrap with the lookup, name and type, then checks that the result is a
         * CallSite and that its target's type equals the requested MethodType in arguments[2].
         * Both checks throw non-Error exceptions that the catch wraps in BootstrapMethodError, a
         * LinkageError, so the calling helper caches the failure.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite callSite))
                    throw new ClassCastException();
                if (!callSite.getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * For bootstraps that produce a value rather than a call site: it demands at least two
         * parameters with Lookup first, runs the bootstrap, and passes the result through an
         * identity handle for the class in arguments[2], whose invoke casts or unboxes it to that
         * class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError: a cause that already is one is
         * returned as is; otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and any other kind becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError cause)
                return cause;
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                error = new NoSuchFieldError(thrown.getMessage());
            // Keeps the underlying failure visible as the cause: the reflective exception itself,
            // or its own cause when it has one.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable without wrapping. With T inferred as RuntimeException at the call
         * sites, the compiler treats the throw as unchecked, so the helpers need no throws clause
         * even when targets throw checked exceptions; the cast is erased and checks nothing at run
         * time.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * The linked CallSite, or for cell 1 the bootstrap MethodHandle; null whenever error is
         * set.
         */
        final Object value;

        /**
         * Non-null only when linking failed; get checks it before returning value.
         */
        final LinkageError error;
    }
}
