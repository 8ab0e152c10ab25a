/*
 * Works on zip archives. The four public static methods extract an archive, add a file or an
 * external stream to it, return one entry's stream, and remove an entry, using zip4j for writing
 * and java.util.zip for reading. None of them calls the library objects directly: every step goes
 * through a private static helper that links a CallSite on first use and then calls its target
 * with invokeExact. Each helper owns one fixed slot of Linkage.cells, where it keeps either the
 * linked CallSite or the LinkageError met while linking. Slot 1 holds the bootstrap MethodHandle
 * that every other slot uses, and because get rethrows a stored error, a failed link stays failed
 * for the life of the loaded class.
 */
package jaltebex;

import java.io.File;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.ZipEntry;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * The private helpers take Object parameters on purpose: invokeExact matches the static argument
 * types and result casts exactly against each call site's MethodType, so a changed declaration or
 * cast fails with WrongMethodTypeException.
 */
public class ZipUtils
{
 /**
  * Estrae il contenuto di un archivio zip nella cartella indicata.
  * @param archive l'archivio .zip da estrarre
  * @param destinazione la cartella di destinazione
  * @throws Exception
  */
 public static void unpackArchive(File archive, File destinazione)
  throws Exception
 {
  ZipFile zipFile = new ZipFile(archive);
  // Java evaluates arguments first, so the slot-2 call site turns the destination into a String
  // before the slot-0 call site receives the zip4j ZipFile and that path.
  extractAll(zipFile, pathOf(destinazione));
 }

 /**
  * The signature declares only ZipException, yet any Throwable from the call sites also escapes
  * unchecked through Linkage.pass.
  */
 public static void addFileInZip(File archive, File original,
  String nomefileinzip)
  throws ZipException
 {
  ZipFile zipFile = new ZipFile(archive);
  // A fresh ZipParameters passes through slots 3, 4 and 5 with the deflate constant, the normal
  // level constant and the entry name before the slot-6 call site receives archive, source file
  // and parameters.
  ZipParameters parameters = new ZipParameters();
  setCompressionMethod(parameters, Zip4jConstants.COMP_DEFLATE);
  setCompressionLevel(parameters, Zip4jConstants.DEFLATE_LEVEL_NORMAL);
  setFileNameInZip(parameters, nomefileinzip);
  addFile(zipFile, original, parameters);
 }

/**
  * Aggiunge in un archivio zip un contenuto di nome fileName da un input 
stream esterno.
  *@param archive il file archivio .zip a cui vogliamo aggiungere del 
contenuto
  *@param streamInput lo stream del contenuto che vogliamo allegare
  *@param fileName il nome da assegnare al file da allegare
  *@param entryPath la cartella dentro il file .zip in cui dare il contenuto
  */
 public static void addFileExternalStreamInputZip(File archive, InputStream 
streamInput,
  String fileName, String entryPath)
  throws ZipException
 {
  ZipFile zipFile = new ZipFile(archive);
  // Same sequence as addFileInZip, but with its own slots 7 to 12, so the stream path links
  // separately from the file path.
  ZipParameters parameters = new ZipParameters();
  setStreamCompressionMethod(parameters, Zip4jConstants.COMP_DEFLATE);
  setStreamCompressionLevel(parameters, Zip4jConstants.DEFLATE_LEVEL_NORMAL);
  // The literal true goes through the slot-9 call site, typed (Object, boolean)void, so the flag
  // stays an unboxed primitive.
  setStreamSourceExternal(parameters, true);
  setStreamFileNameInZip(parameters, fileName);
  setStreamEntryPath(parameters, entryPath);
  addStream(zipFile, streamInput, parameters);
 }
/**
  * Crea uno Stream di un contenuto che cerchiamo all'interno di un 
zipfile
  *@param zip l'archivio .zip da cui vogliamo prendere il contenuto
  *@param fileName il nome del contenuto da recuperare
  *@return uno strem con il contenuto, oppure null se non trovato
  */
 public static InputStream getFileStream(File zip, String fileName)
  throws Exception
 {
  // Reading uses the JDK ZipFile rather than zip4j; its entries are walked through slots 13 to 15
  // and the names are compared through slot 16.
  java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(zip);
  final Enumeration entries = entries(zipFile);
  while (hasMoreElements(entries))
  {
   ZipEntry zipEntry = (ZipEntry) nextElement(entries);
   // The first entry whose name, taken from slot 17, matches fileName wins, so any later entry
   // with the same name is never reached.
   if (nameEquals(nameOf(zipEntry), fileName))
   {
    // Returns at once and leaves zipFile open; only the no-match path below closes it.
    return openStream(zipFile, zipEntry);
   }
  }
  zipFile.close();
  // An empty archive or a name that matches no entry ends here with null.
  return null;
 }

 /**
  * Instances hold no state; every member of the class is static.
  */
 public ZipUtils()
 {
 }

/**
  * Rimuove un file aggiunto in un archivio zip
  * @param zip il file .zip di cui si vuole modificare il contenuto
  * @param nomefileinzip il nome del contenuto da rimuovere all'interno del 
file
  * @param entryPath la cartella dentro il file .zip, impostata nei parametri
 */
 public static void removeFileInZip(File zip, String nomefileinzip, String 
entryPath)
  throws ZipException
 {
  ZipFile zipFile = new ZipFile(zip);
  // The parameters object passes through slots 19 to 21, while the slot-22 call site receives only
  // the archive and the entry name.
  ZipParameters parameters = new ZipParameters();
  setRemovalCompressionMethod(parameters, Zip4jConstants.COMP_DEFLATE);
  setRemovalCompressionLevel(parameters, Zip4jConstants.DEFLATE_LEVEL_NORMAL);
  setRemovalEntryPath(parameters, entryPath);
  removeFile(zipFile, nomefileinzip);
 }

 /**
  * Lazy-link pattern that every helper below repeats: read the slot, and if it is empty build a
  * call site whose type equals the static types used at invokeExact. Any LinkageError, including
  * one raised while getting the bootstrap handle, is stored in place of the call site.
  */
 private static void extractAll(Object zipFile, Object destinazioneObject)
 {
  Linkage linked = Linkage.cells.get(0);
  // Slots start empty, so linking normally runs once; two threads may both link, but keep stores
  // only the first result and both then use it.
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(0, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", voidTwoObjects()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(0, null, error);
   }
  }
  // get rethrows a stored error. Otherwise the target is read on every call, not cached, and
  // invoked exactly as (Object, Object)void, the type built by voidTwoObjects.
  try
  {
   ((CallSite) linked.get()).getTarget().invokeExact(zipFile,

   destinazioneObject);
  }
  catch (Throwable thrown)
  {
   // pass rethrows the Throwable unchanged, checked ones included; the throw keyword only
   // satisfies the compiler, since pass never returns.
   throw Linkage.pass(thrown);
  }
 }

 /**
  * Slot 1 caches the bootstrap itself, a static method of CallBootstrap with type (Object, Object,
  * Object)Object, which site calls with a Lookup, a name and the wanted MethodType.
  */
 private static MethodHandle bootstrapHandle()
 {
  Linkage linked = Linkage.cells.get(1);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(1, MethodHandles.lookup().findStatic(
     CallBootstrap.class, "",
     handleType()), null);
   }
   catch (ReflectiveOperationException error)
   {
    // Reflective failures are turned into LinkageErrors by failure so they can be stored and
    // rethrown like linking errors; for example, NoSuchMethodException becomes NoSuchMethodError.
    linked = Linkage.keep(1, null, Linkage.failure(error));
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(1, null, error);
   }
  }
  return (MethodHandle) linked.get();
 }

 /**
  * invokeWithArguments in site adapts the Lookup, String and MethodType arguments to these three
  * Object parameters.
  */
 private static MethodType handleType()
 {
  Class<?>[] parameters = new Class<?>[] { Object.class, Object.class,
                                           Object.class };
  return MethodType.methodType(Object.class, parameters);
 }

 /**
  * Shared by slots 0, 5, 10, 11, 21 and 22; each slot still links its own call site of this type.
  */
 private static MethodType voidTwoObjects()
 {
  Class<?>[] parameters = new Class<?>[] { Object.class, Object.class };
  return MethodType.methodType(void.class, parameters);
 }

 /**
  * Slot 2. The (String) cast fixes the symbolic return type, so the call matches stringOfObject.
  */
 private static String pathOf(Object destinazioneObject)
 {
  Linkage linked = Linkage.cells.get(2);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(2, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", stringOfObject()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(2, null, error);
   }
  }
  try
  {
   return (String) ((CallSite) linked.get()).getTarget().invokeExact(
   destinazioneObject);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 /**
  * Also used by slot 17, so nameOf and pathOf share a type but not a call site.
  */
 private static MethodType stringOfObject()
 {
  Class<?>[] parameters = new Class<?>[] { Object.class };
  return MethodType.methodType(String.class, parameters);
 }

 /**
  * The int stays primitive in the symbolic type (Object, int)void, which slots 4, 7, 8, 19 and 20
  * also link with.
  */
 private static void setCompressionMethod(Object parameters,
  int method)
 {
  Linkage linked = Linkage.cells.get(3);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(3, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", voidObjectInt()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(3, null, error);
   }
  }
  try
  {
   ((CallSite) linked.get()).getTarget().invokeExact(parameters,

   method);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 private static MethodType voidObjectInt()
 {
  Class<?>[] parameters = new Class<?>[] { Object.class, int.class };
  return MethodType.methodType(void.class, parameters);
 }

 /**
  * Slot 4, the level counterpart of slot 3; only the slot index differs.
  */
 private static void setCompressionLevel(Object parameters, int level)
 {
  Linkage linked = Linkage.cells.get(4);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(4, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", voidObjectInt()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(4, null, error);
   }
  }
  try
  {
   ((CallSite) linked.get()).getTarget().invokeExact(parameters,

   level);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 /**
  * Slot 5; the entry name is passed as Object to keep the (Object, Object)void type.
  */
 private static void setFileNameInZip(Object parameters,
  Object nomefileinzip)
 {
  Linkage linked = Linkage.cells.get(5);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(5, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", voidTwoObjects()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(5, null, error);
   }
  }
  try
  {
   ((CallSite) linked.get()).getTarget().invokeExact(parameters,

   nomefileinzip);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 /**
  * Slot 6 takes three Object arguments, so its type comes from voidThreeObjects rather than
  * handleType.
  */
 private static void addFile(Object zipFile, Object originalObject,
  Object parametersObject)
 {
  Linkage linked = Linkage.cells.get(6);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(6, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", voidThreeObjects()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(6, null, error);
   }
  }
  try
  {
   ((CallSite) linked.get()).getTarget().invokeExact(zipFile,

   originalObject, parametersObject);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 /**
  * Same parameters as handleType but with a void result; slots 6 and 12 use it.
  */
 private static MethodType voidThreeObjects()
 {
  Class<?>[] parameters = new Class<?>[] { Object.class, Object.class,
                                           Object.class };
  return MethodType.methodType(void.class, parameters);
 }

 private static void setStreamCompressionMethod(Object parameters,
  int method)
 {
  Linkage linked = Linkage.cells.get(7);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(7, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", voidObjectInt()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(7, null, error);
   }
  }
  try
  {
   ((CallSite) linked.get()).getTarget().invokeExact(parameters,

   method);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 private static void setStreamCompressionLevel(Object parameters,

  int level)
 {
  Linkage linked = Linkage.cells.get(8);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(8, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", voidObjectInt()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(8, null, error);
   }
  }
  try
  {
   ((CallSite) linked.get()).getTarget().invokeExact(parameters,

   level);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 /**
  * Slot 9 is the only slot typed with a boolean parameter.
  */
 private static void setStreamSourceExternal(Object parameters, boolean external)
 {
  Linkage linked = Linkage.cells.get(9);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(9, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", voidObjectBoolean()),
     null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(9, null, error);
   }
  }
  try
  {
   ((CallSite) linked.get()).getTarget().invokeExact(parameters,

   external);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 private static MethodType voidObjectBoolean()
 {
  Class<?>[] parameters = new Class<?>[] { Object.class, boolean.class };
  return MethodType.methodType(void.class, parameters);
 }

 /**
  * Slot 10; the stream path repeats the entry-name step of slot 5 in its own call site.
  */
 private static void setStreamFileNameInZip(Object parameters,
  Object streamPathObject)
 {
  Linkage linked = Linkage.cells.get(10);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(10, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", voidTwoObjects()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(10, null, error);
   }
  }
  try
  {
   ((CallSite) linked.get()).getTarget().invokeExact(parameters,

   streamPathObject);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 /**
  * Slot 11 receives the folder inside the archive; removal repeats this step in slot 21.
  */
 private static void setStreamEntryPath(Object parameters, Object ep)
 {
  Linkage linked = Linkage.cells.get(11);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(11, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", voidTwoObjects()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(11, null, error);
   }
  }
  try
  {
   ((CallSite) linked.get()).getTarget().invokeExact(parameters, ep);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 /**
  * Slot 12 hands archive, stream and parameters on in that order, matching the addFile layout of
  * slot 6.
  */
 private static void addStream(Object zipFile, Object streamInput,
  Object parametersObject)
 {
  Linkage linked = Linkage.cells.get(12);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(12, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", voidThreeObjects()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(12, null, error);
   }
  }
  try
  {
   ((CallSite) linked.get()).getTarget().invokeExact(zipFile,

   streamInput, parametersObject);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 /**
  * Slot 13; the (Enumeration) cast makes the symbolic type (Object)Enumeration.
  */
 private static Enumeration entries(Object zipFile)
 {
  Linkage linked = Linkage.cells.get(13);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(13, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "",
     enumerationOfObject()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(13, null, error);
   }
  }
  try
  {
   return (Enumeration) ((CallSite) linked.get()).getTarget()
   .invokeExact(zipFile);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 private static MethodType enumerationOfObject()
 {
  Class<?>[] parameters = new Class<?>[] { Object.class };
  return MethodType.methodType(Enumeration.class, parameters);
 }

 /**
  * Slot 14; the (boolean) cast keeps the result primitive, matching booleanOfObject, and it
  * controls the loop in getFileStream.
  */
 private static boolean hasMoreElements(Object entries)
 {
  Linkage linked = Linkage.cells.get(14);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(14, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", booleanOfObject()),
     null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(14, null, error);
   }
  }
  try
  {
   return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(
   entries);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 private static MethodType booleanOfObject()
 {
  Class<?>[] parameters = new Class<?>[] { Object.class };
  return MethodType.methodType(boolean.class, parameters);
 }

 /**
  * Slot 15; the (Object) cast fixes the symbolic return type at Object, so getFileStream casts the
  * result to ZipEntry itself.
  */
 private static Object nextElement(Object entries)
 {
  Linkage linked = Linkage.cells.get(15);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(15, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", objectOfObject()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(15, null, error);
   }
  }
  try
  {
   return (Object) ((CallSite) linked.get()).getTarget().invokeExact(entries);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 private static MethodType objectOfObject()
 {
  Class<?>[] parameters = new Class<?>[] { Object.class };
  return MethodType.methodType(Object.class, parameters);
 }

 /**
  * Slot 16 decides whether an entry matches; getFileStream passes the entry name first and the
  * requested name second.
  */
 private static boolean nameEquals(Object name, Object fileName)
 {
  Linkage linked = Linkage.cells.get(16);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(16, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", booleanTwoObjects()),
     null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(16, null, error);
   }
  }
  try
  {
   return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(name,

   fileName);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 private static MethodType booleanTwoObjects()
 {
  Class<?>[] parameters = new Class<?>[] { Object.class, Object.class };
  return MethodType.methodType(boolean.class, parameters);
 }

 /**
  * Slot 17 returns the name that getFileStream compares.
  */
 private static String nameOf(Object entry)
 {
  Linkage linked = Linkage.cells.get(17);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(17, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", stringOfObject()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(17, null, error);
   }
  }
  try
  {
   return (String) ((CallSite) linked.get()).getTarget().invokeExact(entry);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 /**
  * Slot 18 produces the stream that getFileStream returns while the archive stays open.
  */
 private static InputStream openStream(Object zipFile, Object entry)
 {
  Linkage linked = Linkage.cells.get(18);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(18, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "",
     inputStreamTwoObjects()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(18, null, error);
   }
  }
  try
  {
   return (InputStream) ((CallSite) linked.get()).getTarget()
   .invokeExact(zipFile, entry);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 private static MethodType inputStreamTwoObjects()
 {
  Class<?>[] parameters = new Class<?>[] { Object.class, Object.class };
  return MethodType.methodType(InputStream.class, parameters);
 }

 /**
  * Slots 19 and 20 repeat the method and level steps of slots 3 and 4 for the removal path.
  */
 private static void setRemovalCompressionMethod(Object parameters,
  int method)
 {
  Linkage linked = Linkage.cells.get(19);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(19, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", voidObjectInt()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(19, null, error);
   }
  }
  try
  {
   ((CallSite) linked.get()).getTarget().invokeExact(parameters,

   method);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 private static void setRemovalCompressionLevel(Object parameters,
  int level)
 {
  Linkage linked = Linkage.cells.get(20);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(20, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", voidObjectInt()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(20, null, error);
   }
  }
  try
  {
   ((CallSite) linked.get()).getTarget().invokeExact(parameters,

   level);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 /**
  * Slot 21 receives the entryPath argument of removeFileInZip.
  */
 private static void setRemovalEntryPath(Object parameters, Object ep)
 {
  Linkage linked = Linkage.cells.get(21);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(21, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", voidTwoObjects()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(21, null, error);
   }
  }
  try
  {
   ((CallSite) linked.get()).getTarget().invokeExact(parameters, ep);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 /**
  * Slot 22 receives the zip4j ZipFile and the entry name only.
  */
 private static void removeFile(Object zipFile, Object nomefileinzipObject)
 {
  Linkage linked = Linkage.cells.get(22);
  if (linked == null)
  {
   try
   {
    linked = Linkage.keep(22, Linkage.site(bootstrapHandle(),
     MethodHandles.lookup(), "", voidTwoObjects()), null);
   }
   catch (LinkageError error)
   {
    linked = Linkage.keep(22, null, error);
   }
  }
  try
  {
   ((CallSite) linked.get()).getTarget().invokeExact(zipFile,

   nomefileinzipObject);
  }
  catch (Throwable thrown)
  {
   throw Linkage.pass(thrown);
  }
 }

 /**
  * One stored link attempt; get checks error before value, so a stored error always hides the
  * value.
  */
 private static final class Linkage
 {
  /**
   * One cell per helper, indexes 0 to 22. A new helper needs an unused index and a larger array,
   * since a shared cell would hand one helper another helper's call site.
   */
  static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);

  final Object value;
  final LinkageError error;

  Linkage(Object value, LinkageError error)
  {
   this.value = value;
   this.error = error;
  }

  static Linkage keep(int cell, Object value, LinkageError error)
  {
   // compareAndSet only succeeds on an empty cell, so the first stored result wins and later ones
   // are dropped; returning cells.get rather than the new object makes every caller use that
   // winner.
   cells.compareAndSet(cell, null, new Linkage(value, error));
   return cells.get(cell);
  }

  Object get()
  {
   if (error != null)
   {
    throw error;
   }
   return value;
  }

  /**
   * args holds the Lookup, the name and the MethodType; args[2] is compared with the target type
   * of the built call site.
   */
  static Object site(MethodHandle bootstrap, Object... args)
  {
   try
   {
    Object made = bootstrap.invokeWithArguments(args);
    if (!(made instanceof CallSite))
    {
     // These runtime exceptions are caught below and wrapped in BootstrapMethodError, a
     // LinkageError, so the helpers store them as failures.
     throw new ClassCastException();
    }
    if (!((CallSite) made).getTarget().type().equals(args[2]))
    {
     throw new WrongMethodTypeException();
    }
    return made;
   }
   catch (Error error)
   {
    // Errors, LinkageErrors among them, pass through unwrapped so their original type reaches the
    // helper's catch.
    throw error;
   }
   catch (Throwable thrown)
   {
    throw new BootstrapMethodError(thrown);
   }
  }

  /**
   * Requires a bootstrap taking at least two parameters with a Lookup first, then passes its
   * result through an identity handle of the class in args[2]; a result that does not convert to
   * that class fails and is wrapped in BootstrapMethodError.
   */
  static Object constant(MethodHandle bootstrap, Object... args)
  {
   try
   {
    if (bootstrap.type().parameterCount() < 2 ||
    bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
    {
     throw new BootstrapMethodError();
    }
    return MethodHandles.identity((Class<?>) args[2])
    .invoke(bootstrap.invokeWithArguments(args));
   }
   catch (Error error)
   {
    throw error;
   }
   catch (Throwable thrown)
   {
    throw new BootstrapMethodError(thrown);
   }
  }

  /**
   * A LinkageError already carried as the cause is returned as is. Otherwise the error type
   * follows the exception type, with IncompatibleClassChangeError for any other
   * ReflectiveOperationException.
   */
  static LinkageError failure(ReflectiveOperationException thrown)
  {
   if (thrown.getCause() instanceof LinkageError)
   {
    return (LinkageError) thrown.getCause();
   }
   LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
   if (thrown instanceof IllegalAccessException)
   {
    error = new IllegalAccessError(thrown.getMessage());
   }
   if (thrown instanceof NoSuchMethodException)
   {
    error = new NoSuchMethodError(thrown.getMessage());
   }
   if (thrown instanceof NoSuchFieldException)
   {
    error = new NoSuchFieldError(thrown.getMessage());
   }
   // The new error gets the exception's own cause when there is one, otherwise the exception
   // itself, so the chain is never lost.
   error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
   return error;
  }

  /**
   * The cast to T is unchecked, and callers infer T as RuntimeException, so checked Throwables
   * escape without being declared; the RuntimeException return type only lets callers write throw.
   */
  static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
  {
   throw (T) thrown;
  }
 }
}
