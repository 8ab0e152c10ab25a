/*
 * Holds fields for titles, URLs, hashes, version strings, flags, nested ServerData, GameData and
 * ThemeData values, and a plugin list, behind getters with no setters. No getter reads a field
 * directly: each passes this to a private static helper that invokes a dynamically linked
 * CallSite. Two getters combine several helpers to derive a name or a flag. Each helper links its
 * site on first use through a bootstrap handle looked up on CallBootstrap, and stores the site, or
 * the LinkageError met while linking, in its own slot of Linkage.cells. Linking therefore happens
 * at most once per slot, and a failure repeats on every later call.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class LauncherData {
   /**
    * None of these instance fields is read or assigned by name in this class; values reach callers
    * only through the call sites that the getters invoke.
    */
   private String LauncherTitle;
   private String customressourcesurl;
   private String version;
   private String logpath;
   private String authentification;
   private boolean OnGameStartHide;
   private ServerData server;
   private String version_modpack;
   private boolean forge;
   private String customressourceshash;
   private GameData game;

   private String repoId;
   /**
    * Raw ArrayList, so getPlugins hands back elements whose type is not checked.
    */
   private ArrayList plugins;
   private String authentification_url;
   private String customressourcesurl_json;
   private ThemeData theme;
   private String logoUrl;
   // Never assigned, so it stays false.
   private static boolean assertionsOff;
   private boolean paid;
   private String servername;
   private String JavaARG;

   /**
    * Typical getter: off copies assertionsOff, which stays false, so the outer test passes and the
    * inner if (off) never fires. The result comes from readServername(this) through cell 0. The
    * final null is reached only if assertionsOff were true.
    */
   public String getServername() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readServername(this);
      }

      return null;
   }

   /**
    * Returns the value from cell 2.
    */
   public String getCustomressourcesurl_json() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readCustomressourcesurlJson(this);
      }

      return null;
   }

   /**
    * Boolean getters use true as the fallback, but like the null fallbacks it is never reached;
    * the value comes from cell 3.
    */
   public boolean isForge() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return true;
         }

         return readForge(this);
      }

      return true;
   }

   /**
    * Returns the value from cell 4.
    */
   public String getLauncherTitle() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readLauncherTitle(this);
      }

      return null;
   }

   /**
    * Returns the value from cell 5.
    */
   public String getLogpath() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readLogpath(this);
      }

      return null;
   }

   /**
    * Cell 6. Its site must return exactly ServerData to match its MethodType.
    */
   public ServerData getServer() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readServer(this);
      }

      return null;
   }

   /**
    * Returns the value from cell 7.
    */
   public String getVersionModPack() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readVersionModpack(this);
      }

      return null;
   }

   /**
    * Returns the value from cell 8.
    */
   public ThemeData getTheme() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readTheme(this);
      }

      return null;
   }

   /**
    * Returns the value from cell 9.
    */
   public String getRepoId() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readRepoId(this);
      }

      return null;
   }

   /**
    * Returns the value from cell 10; true is only the unreachable fallback.
    */
   public boolean isOnGameStartHide() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return true;
         }

         return readOnGameStartHide(this);
      }

      return true;
   }

   /**
    * Returns the value from cell 11, typed as a raw ArrayList.
    */
   public ArrayList getPlugins() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readPlugins(this);
      }

      return null;
   }

   /**
    * Derives a name in steps. If cell 12 yields null, it returns null without touching the other
    * cells. Otherwise it builds a name from cells 14, 16, 15 and 13, keeps it only if cell 17
    * returns true, and returns null in every other case.
    */
   public String getRessourcesZipFilename() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         if (readRessourcesUrl(this) != null) {
            if (off) {
               return null;
            }

            // Java evaluates arguments left to right: cell 14 runs first, then cell 16, then cell
            // 15 with a constant. The sum of cell 15's int and a second constant becomes cell 13's
            // int argument. Each constant is a long XOR cast back to int; both operands fit in
            // int, so the cast keeps the low 32 bits and the value equals a plain int XOR.
            String name = readSubstring(readRessourcesPath(this), computeIndex(readRessourcesName(this), (int)((long)-595376200 ^ -595376233)) + (int)((long)-1201247145 ^ -1201247146));
            if (off) {
               return null;
            }

            // checkValues receives name and a constant string as two Objects; only a true result
            // returns name.
            if (checkValues(name, "")) {
               return name;
            }
         }

         return null;
      }

      return null;
   }

   /**
    * Returns the value from cell 18.
    */
   public String getAuthentification() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readAuthentification(this);
      }

      return null;
   }

   /**
    * Returns the value from cell 19.
    */
   public String getJavaARG() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readJavaARG(this);
      }

      return null;
   }

   /**
    * Assigns nothing: both branches only fall through, so every field keeps its default, null or
    * false.
    */
   public LauncherData() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return;
         }
      }
   }

   /**
    * Returns the value from cell 20.
    */
   public GameData getGame() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readGame(this);
      }

      return null;
   }

   /**
    * Returns the value from cell 21.
    */
   public boolean isPaid() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return true;
         }

         return readPaid(this);
      }

      return true;
   }

   /**
    * Returns the value from cell 22.
    */
   public String getLogoUrl() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readLogoUrl(this);
      }

      return null;
   }

   /**
    * Returns the value from cell 23.
    */
   public String getCustomressourceshash() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readCustomressourceshash(this);
      }

      return null;
   }

   /**
    * Returns the value from cell 24.
    */
   public String getAuthentification_url() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readAuthentificationUrl(this);
      }

      return null;
   }

   /**
    * Unlike the other getters, off starts as a constant false, so the outer block is always
    * entered and assertionsOff is read inside it. Since that field is false too, the result is the
    * same: readCustomressourcesurl(this) through cell 25.
    */
   public String getCustomressourcesurl() {
      boolean off = false;
      if (!off) {
         off = assertionsOff;
         if (off) {
            return null;
         }

         return readCustomressourcesurl(this);
      }

      return null;
   }

   /**
    * Returns true only when cell 26 yields a non-null value and cell 27 returns false for the
    * value from cell 28. If cell 26 yields null, cell 28 is never invoked.
    */
   public boolean hasRessources() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return true;
         }

         if (readRessourcesUrlForCheck(this) != null) {
            if (off) {
               return true;
            }

            if (!isEmptyValue(readRessourcesHashForCheck(this))) {
               // 1537152864 ^ 1537152865 is 1, which is not 0, so this returns true.
               return (int)((long)1537152864 ^ 1537152865) != 0;
            }
         }

         // 997029828 ^ 997029828 is 0, so this returns false.
         return (int)((long)997029828 ^ 997029828) != 0;
      }

      // Reached only if assertionsOff were true, which it never is.
      return true;
   }

   /**
    * Returns the value from cell 29.
    */
   public String getVersion() {
      boolean off = assertionsOff;
      if (!off) {
         if (off) {
            return null;
         }

         return readVersion(this);
      }

      return null;
   }

   /**
    * Cell 0. The first call links the site. A LinkageError, including one from bootstrapHandle, is
    * stored in its place, and the slot is never retried.
    */
   private static String readServername(Object guardObject) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            // If threads race, keep returns whichever entry was stored first, so this may be
            // another thread's site rather than this error.
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // For invokeExact, the String cast and the Object argument must match the site's type
         // (Object)String exactly. If an error was cached, get throws it here and pass rethrows it
         // unchanged.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the single bootstrap handle that all readers share: a static method of
    * CallBootstrap typed (Object,Object,Object)Object. failure turns reflective exceptions into
    * LinkageErrors, so each lookup failure is cached and rethrown as a LinkageError.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CallBootstrap.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Type of the bootstrap handle: three Objects to Object.
    */
   private static MethodType bootstrapType() {
      return MethodType.methodType(Object.class, new Class[]{Object.class, Object.class, Object.class});
   }

   /**
    * (Object)String, shared by every String-returning reader.
    */
   private static MethodType objectToStringType() {
      return MethodType.methodType(String.class, new Class[]{Object.class});
   }

   private static String readCustomressourcesurlJson(Object guardObject) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static boolean readForge(Object guardObject) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Object)boolean, used by cells 3, 10, 21 and 27. The result stays primitive, so no boxing
    * occurs.
    */
   private static MethodType objectToBooleanType() {
      return MethodType.methodType(Boolean.TYPE, new Class[]{Object.class});
   }

   private static String readLauncherTitle(Object guardObject) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String readLogpath(Object guardObject) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ServerData readServer(Object guardObject) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToServerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (ServerData)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Object)ServerData. The site's target must return exactly ServerData, not a supertype, or
    * site throws WrongMethodTypeException.
    */
   private static MethodType objectToServerType() {
      return MethodType.methodType(ServerData.class, new Class[]{Object.class});
   }

   private static String readVersionModpack(Object guardObject) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ThemeData readTheme(Object guardObject) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToThemeType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (ThemeData)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Object)ThemeData, used only by cell 8.
    */
   private static MethodType objectToThemeType() {
      return MethodType.methodType(ThemeData.class, new Class[]{Object.class});
   }

   private static String readRepoId(Object guardObject) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static boolean readOnGameStartHide(Object guardObject) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static ArrayList readPlugins(Object guardObject) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToPluginsType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (ArrayList)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Object)ArrayList, used only by cell 11.
    */
   private static MethodType objectToPluginsType() {
      return MethodType.methodType(ArrayList.class, new Class[]{Object.class});
   }

   /**
    * Cell 12, the null test that guards getRessourcesZipFilename.
    */
   private static String readRessourcesUrl(Object guardObject) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 13 is the only String reader with two arguments, an Object and a primitive int. Both
    * must keep these types for invokeExact.
    */
   private static String readSubstring(Object guardObject, int value) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectIntToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Object,int)String, used only by cell 13.
    */
   private static MethodType objectIntToStringType() {
      return MethodType.methodType(String.class, new Class[]{Object.class, Integer.TYPE});
   }

   private static String readRessourcesPath(Object guardObject) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 15 returns a primitive int, to which getRessourcesZipFilename adds a constant before
    * passing it on.
    */
   private static int computeIndex(Object guardObject, int value) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectIntToIntType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(guardObject, value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Object,int)int, used only by cell 15.
    */
   private static MethodType objectIntToIntType() {
      return MethodType.methodType(Integer.TYPE, new Class[]{Object.class, Integer.TYPE});
   }

   private static String readRessourcesName(Object guardObject) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 17, typed (Object,Object)boolean. The String arguments are widened to Object before the
    * call.
    */
   private static boolean checkValues(Object leftValue, Object rightValue) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectObjectToBooleanType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(leftValue, rightValue);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Object,Object)boolean, used only by cell 17.
    */
   private static MethodType objectObjectToBooleanType() {
      return MethodType.methodType(Boolean.TYPE, new Class[]{Object.class, Object.class});
   }

   private static String readAuthentification(Object guardObject) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String readJavaARG(Object guardObject) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static GameData readGame(Object guardObject) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToGameType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      try {
         return (GameData)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * (Object)GameData, used only by cell 20.
    */
   private static MethodType objectToGameType() {
      return MethodType.methodType(GameData.class, new Class[]{Object.class});
   }

   private static boolean readPaid(Object guardObject) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String readLogoUrl(Object guardObject) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String readCustomressourceshash(Object guardObject) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String readAuthentificationUrl(Object guardObject) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String readCustomressourcesurl(Object guardObject) {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 26 is a separate site from cell 12 even though both are typed (Object)String, so the two
    * may link to different targets.
    */
   private static String readRessourcesUrlForCheck(Object guardObject) {
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 27. hasRessources passes it the value from cell 28 and treats false as the case that
    * returns true.
    */
   private static boolean isEmptyValue(Object value) {
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String readRessourcesHashForCheck(Object guardObject) {
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 29 is the highest index, which is why cells holds 30 slots.
    */
   private static String readVersion(Object guardObject) {
      Linkage linked = Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(29, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(guardObject);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Call sites linked on first use and cached per slot, failures included.
   private static final class Linkage {
      /**
       * Slots 0 to 29. Each is filled once from null and never cleared, so a failed link stays
       * cached for the life of the class.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(30);
      /**
       * Holds the linked CallSite, or in slot 1 the bootstrap MethodHandle. When linking failed,
       * error is set instead.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet fills only an empty slot, so among racing threads the first entry wins.
       * Returning cells.get(index) makes each caller use that winner rather than its own entry.
       */
      static Linkage keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new Linkage(value, error));
         return cells.get(index);
      }

      /**
       * Throws the cached error object itself on each call, so its stack trace is always that of
       * the first failure.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with (lookup, name, type), where arguments[2] is the expected
       * MethodType. A result that is not a CallSite, or a target of another type, throws inside
       * the try. It leaves as a BootstrapMethodError, a LinkageError that the readers catch and
       * cache.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (((CallSite)made).getTarget().type().equals(arguments[2])) {
               return made;
            } else {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            // Errors, LinkageErrors among them, pass through without wrapping.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only a bootstrap with two or more parameters and a Lookup first. Its result goes
       * through the identity handle of the Class in arguments[2], so a value of the wrong type
       * fails as ClassCastException, wrapped in BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as is. Otherwise IllegalAccessException gives
       * IllegalAccessError, NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException
       * gives NoSuchFieldError, and anything else gives IncompatibleClassChangeError. Example: a
       * NoSuchMethodException with no cause yields a NoSuchMethodError caused by that exception.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            // Typing the variable as IncompatibleClassChangeError works because the three more
            // specific errors below all extend it.
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // initCause can be set only once. These errors were built from a message alone, so no
            // cause is set yet. The original cause is preferred, else the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * T is inferred as an unchecked type at each call, so checked throwables pass the compiler.
       * The cast does not change the object thrown, and the return type only lets callers write
       * throw.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
