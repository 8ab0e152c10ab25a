/*
 * Stores text in a file under the system temp directory as Base64 of AES ciphertext, and reads it
 * back by decoding and decrypting. The constructor builds the file name from the given path
 * through digest and creates the file if it is absent. After that, getContent reads the file,
 * writeNewContent replaces its content and eraseContent truncates it. Some helpers are
 * invokedynamic-style call sites: digest, appendContent and the message-building calls on the
 * error paths. Each is resolved on first use through a bootstrap method on CallBootstrap and
 * cached in Linkage under a fixed slot number. Every step also checks the static flag
 * assertionsOff, and when it is set the method returns early, with null where a value is due.
 */
package jaltebex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedFile {

    /**
     * Set in the constructor, and stays null if creating the temp directory throws before the
     * assignment.
     */
    private File file;
    /**
     * The same key bytes feed both encrypt and decrypt, so text can only be read back under the
     * key it was written with.
     */
    private String key;
    /**
     * When true, each method stops at its next check without finishing its work.
     */
    private static boolean assertionsOff;

    public EncryptedFile(String filePath) {
        if(assertionsOff) {
            return;
        }
        this.key = "";
        if(assertionsOff) {
            return;
        }
        try{
            // createDirectories returns normally when the directory already exists; an IOException
            // here jumps to the catch with file still unset.
            Path tempDir = Files.createDirectories(Path.of(System.getProperty("java.io.tmpdir"), ""), new FileAttribute[0]);
            if(assertionsOff) {
                return;
            }
            Path absoluteTempDir = tempDir.toAbsolutePath();
            if(assertionsOff) {
                return;
            }
            // The path is the absolute temp directory, a separator, then the String that digest
            // returns for HashAlgorithm.SHA512 and filePath. For example, temp directory /tmp and
            // a result R give /tmp/R.
            this.file = new File(new StringBuilder().append(absoluteTempDir.toFile().getAbsolutePath()).append(File.separator)
                    .append(digest(HashAlgorithm.SHA512, filePath)).append("").toString());
            if(assertionsOff) {
                return;
            }
            // Must follow the assignment above, because checkFileAndCreate calls file.exists().
            checkFileAndCreate();
            if(assertionsOff) {
                return;
            }
        }catch(IOException exception) {
            if(assertionsOff) {
                return;
            }
            // Builds a message by passing constructorStream's result through withPrefix and then
            // withSuffix, and hands it to printLine. The IOException is reported and not rethrown,
            // so the constructor still returns normally.
            printLine(withSuffix(withPrefix(constructorStream(), ""), ""));
            if(assertionsOff) {
                return;
            }
            exception.printStackTrace();
            if(assertionsOff) {
                return;
            }
        }
    }

    /**
     * Returns the file chosen by the constructor, or null when assertionsOff is set or the
     * constructor failed before assigning it.
     */
    public File getFile() {
        if(assertionsOff) {
            return null;
        }
        return this.file;
    }

    /**
     * Reverses encrypt: it Base64-decodes the text, decrypts it with a fresh AES cipher and turns
     * the bytes back into a String with the platform default charset. Malformed Base64 throws
     * IllegalArgumentException, and a wrong key or corrupt data throws BadPaddingException;
     * getContent catches both.
     */
    private String decrypt(String content) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        if(assertionsOff) {
            return null;
        }
        SecretKeySpec keySpec = new SecretKeySpec(this.key.getBytes(), "AES");
        if(assertionsOff) {
            return null;
        }
        // Plain "AES" lets the provider pick the mode and padding; encrypt asks for the same
        // string, and the two stay compatible only while both do.
        Cipher cipher = Cipher.getInstance("AES");
        if(assertionsOff) {
            return null;
        }
        // init throws InvalidKeyException when the key's byte length is not one AES accepts (16,
        // 24 or 32).
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        if(assertionsOff) {
            return null;
        }
        byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(content));
        if(assertionsOff) {
            return null;
        }
        return new String(decrypted);
    }

    /**
     * Encodes the content with the default charset, encrypts it and returns a single Base64 line
     * with no line breaks, which is the form getContent's trim-and-decode expects.
     */
    private String encrypt(String content) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        if(assertionsOff) {
            return null;
        }
        SecretKeySpec keySpec = new SecretKeySpec(this.key.getBytes(), "AES");
        if(assertionsOff) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES");
        if(assertionsOff) {
            return null;
        }
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        if(assertionsOff) {
            return null;
        }
        // A null content throws NullPointerException here, which writeNewContent's catch then
        // reports.
        byte[] encrypted = cipher.doFinal(content.getBytes());
        if(assertionsOff) {
            return null;
        }
        return Base64.getEncoder().encodeToString(encrypted);
    }

    /**
     * Creates an empty file when none exists at the chosen path; an existing file is left as it
     * is.
     */
    private void checkFileAndCreate() {
        if(assertionsOff) {
            return;
        }
        if(!file.exists()) {
            if(assertionsOff) {
                return;
            }
            try {
                if(assertionsOff) {
                    return;
                }
                file.createNewFile();
                if(assertionsOff) {
                    return;
                }
            } catch (IOException exception) {
                if(assertionsOff) {
                    return;
                }
                // A creation failure is reported through the checkStream, checkPrefix, checkSuffix
                // and printCheckLine chain plus a stack trace, and is not passed on to the
                // constructor.
                printCheckLine(checkSuffix(checkPrefix(checkStream(), ""), ""));
                if(assertionsOff) {
                    return;
                }
                exception.printStackTrace();
                return;
            }
        }
        if(assertionsOff) {
            return;
        }
    }

    /**
     * Reads the whole file line by line, joins the lines, trims the result and decrypts it. Any
     * exception on the way returns "" instead of propagating, including a missing file or a failed
     * decryption.
     */
    public String getContent() {
        if(assertionsOff) {
            return null;
        }
        try {
            if(assertionsOff) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new FileReader(file));
            if(assertionsOff) {
                return null;
            }
            StringBuilder content = new StringBuilder();
            if(assertionsOff) {
                return null;
            }
            String line = reader.readLine();
            if(assertionsOff) {
                return null;
            }
            while (line != null) {
                if(assertionsOff) {
                    return null;
                }
                // Each line gets a separator appended, so a file holding "X" and a newline reads
                // as "X" plus the system separator.
                content.append(line).append(System.lineSeparator());
                if(assertionsOff) {
                    return null;
                }
                line = reader.readLine();
                if(assertionsOff) {
                    return null;
                }
            }
            if(assertionsOff) {
                return null;
            }
            reader.close();
            if(assertionsOff) {
                return null;
            }
            // Line separators added while reading are not part of the Base64 text
            return decrypt(content.toString().trim());
        } catch (Exception e) {
            if(assertionsOff) {
                return null;
            }
            return "";
        }
    }

    /**
     * Replaces the file's content with the encrypted text. Encryption runs before the file is
     * opened, so an encryption failure leaves the old content in place, while opening
     * PrintWriter(File) truncates the file at once.
     */
    public void writeNewContent(String content) {
        if(assertionsOff) {
            return;
        }
        try {
            if(assertionsOff) {
                return;
            }
            String encryptedContent = encrypt(content);
            if(assertionsOff) {
                return;
            }
            PrintWriter writer = null;
            if(assertionsOff) {
                return;
            }
            writer = new PrintWriter(this.file);
            if(assertionsOff) {
                return;
            }
            // print rather than println, so no separator follows the Base64 text.
            writer.print(encryptedContent);
            if(assertionsOff) {
                return;
            }
            writer.close();
            if(assertionsOff) {
                return;
            }
        } catch (Exception e) {
            if(assertionsOff) {
                return;
            }
            // Reports the failure through the writeStream, writePrefix, writeSuffix and
            // printWriteLine chain, then prints the stack trace; nothing is rethrown.
            printWriteLine(writeSuffix(writePrefix(writeStream(), ""), ""));
            if(assertionsOff) {
                return;
            }
            e.printStackTrace();
            if(assertionsOff) {
                return;
            }
        }
        if(assertionsOff) {
            return;
        }
    }

    /**
     * Passes this instance and the text to the dynamically linked appendContent call; what gets
     * written is decided by that call site's target.
     */
    public void writeContentAtEndOfFile(String content) {
        if(assertionsOff) {
            return;
        }
        appendContent(this, content);
        if(assertionsOff) {
            return;
        }
    }

    /**
     * Opening a PrintWriter on the file truncates it to zero length. If the file cannot be opened,
     * FileNotFoundException reaches the caller, unlike the other methods, which catch their
     * failures.
     */
    public void eraseContent() throws IOException {
        if(assertionsOff) {
            return;
        }
        PrintWriter writer = new PrintWriter(this.file);
        if(assertionsOff) {
            return;
        }
        writer.print("");
        if(assertionsOff) {
            return;
        }
        writer.close();
        if(assertionsOff) {
            return;
        }
    }

    // Bootstrap method that resolves the dynamically linked calls below
    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to a static bootstrap method on CallBootstrap with the
        // bootstrapType signature. It is looked up once; later calls return the cached handle or
        // rethrow the cached error.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(CallBootstrap.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into the matching LinkageError by failure, so
                // they are cached and rethrown the same way as errors from the JVM itself.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Three Object parameters because callSite invokes the bootstrap with exactly three arguments:
     * the lookup, a name and the MethodType.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Each of these types must equal the exact shape its wrapper passes to invokeExact, here
     * (Object, Object) returning void; callSite rejects a target whose type differs.
     */
    private static MethodType voidTwoArgType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType stringTwoArgType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType voidOneArgType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType streamTwoArgType() {
        Class<?>[] parameters = {Object.class, Object.class};
        // Returning o6Hl lets the chained prefix and suffix calls take each result straight as the
        // next call's first argument.
        return MethodType.methodType(o6Hl.class, parameters);
    }

    private static MethodType streamNoArgType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(o6Hl.class, parameters);
    }

    /**
     * Slot 17. On first use it builds the call site from the bootstrap handle, this class's lookup
     * and voidTwoArgType; later uses reuse it. invokeExact needs the static argument types to
     * match (Object, Object) void exactly, which is why the parameters are declared as Object.
     */
    private static void appendContent(Object target, Object content) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17,
                        Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidTwoArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, content);
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, checked or not, without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 27, linked with stringTwoArgType; called from the constructor to produce the file name.
     */
    private static String digest(Object algorithm, Object text) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27,
                        Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringTwoArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            // The String cast is part of the exact call shape: without it invokeExact would see an
            // Object return and throw WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(algorithm, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 29, one Object argument and no result; the last step of the constructor's error message
     * chain.
     */
    private static void printLine(Object target) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29,
                        Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidOneArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 30; receives withPrefix's result in the constructor's chain.
     */
    private static o6Hl withSuffix(Object target, Object text) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30,
                        Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", streamTwoArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (o6Hl) ((CallSite) linked.get()).getTarget().invokeExact(target, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 31; receives constructorStream's result and feeds withSuffix.
     */
    private static o6Hl withPrefix(Object target, Object text) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31,
                        Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", streamTwoArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (o6Hl) ((CallSite) linked.get()).getTarget().invokeExact(target, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 32; takes no arguments and starts the constructor's chain.
     */
    private static o6Hl constructorStream() {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32,
                        Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", streamNoArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (o6Hl) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 47; ends the chain used when checkFileAndCreate fails.
     */
    private static void printCheckLine(Object target) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47,
                        Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidOneArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 48; receives checkPrefix's result.
     */
    private static o6Hl checkSuffix(Object target, Object text) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48,
                        Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", streamTwoArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (o6Hl) ((CallSite) linked.get()).getTarget().invokeExact(target, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 49; receives checkStream's result.
     */
    private static o6Hl checkPrefix(Object target, Object text) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49,
                        Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", streamTwoArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (o6Hl) ((CallSite) linked.get()).getTarget().invokeExact(target, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 50; takes no arguments and starts the checkFileAndCreate chain.
     */
    private static o6Hl checkStream() {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50,
                        Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", streamNoArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (o6Hl) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 56; ends the chain used when writeNewContent fails.
     */
    private static void printWriteLine(Object target) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56,
                        Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidOneArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 57; receives writePrefix's result.
     */
    private static o6Hl writeSuffix(Object target, Object text) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57,
                        Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", streamTwoArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (o6Hl) ((CallSite) linked.get()).getTarget().invokeExact(target, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 58; receives writeStream's result.
     */
    private static o6Hl writePrefix(Object target, Object text) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58,
                        Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", streamTwoArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (o6Hl) ((CallSite) linked.get()).getTarget().invokeExact(target, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 59; takes no arguments and starts the writeNewContent chain.
     */
    private static o6Hl writeStream() {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59,
                        Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", streamNoArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (o6Hl) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches call sites and handles once resolved, or the error from resolving them
    private static final class Linkage {
        /**
         * Each wrapper owns one fixed slot number below 64; reusing a number would hand one call
         * another call's site. The atomic array makes an entry stored by one thread visible to the
         * others.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(64);

        /**
         * Holds the resolved CallSite or MethodHandle when linking succeeded; error holds the
         * failure otherwise.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot, so when two threads resolve at the same
         * time, the first stored entry wins and both get it back; the other result is dropped.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the same cached error object on every call, so a failed link fails the same way
         * each time instead of being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with the lookup, name and type, then checks that it returned a
         * CallSite whose target type equals that type, the third argument. Errors pass through
         * unchanged, and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object callSite(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!((value) instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return value;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * The bootstrap must take at least two parameters, the first a Lookup. Its result goes
         * through an identity handle for the class in the third argument, which converts it to
         * that type or throws.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError. The new error's cause is the original cause, or the
         * exception itself when it has none; for example, a cause-less NoSuchMethodException
         * yields a NoSuchMethodError caused by that exception.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so the throwable is thrown as it is while the compiler treats
         * it as unchecked. The RuntimeException return type only lets callers write "throw
         * pass(t)"; the method never returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
