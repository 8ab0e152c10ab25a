/*
 * Keeps a collection of Account objects, one selected account, and three lists of JavaFX
 * EventHandler listeners that are told about selection, addition and deletion. Each public method
 * does its reads, writes, comparisons and listener calls only through private static helpers. Each
 * helper links its own CallSite on first use and keeps it in a numbered slot of Linkage.cells.
 * Every later call, from any instance, invokes that site's current target with exactly the
 * declared argument and return types. A link failure is stored in the same slot and thrown again
 * on each later call. Notifying methods build one fresh AccountEvent per handler, after the state
 * change they report.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javafx.event.EventHandler;

/**
 * Instances hold their state in the fields below. All 88 linked call sites live in the static
 * Linkage table, so they are shared by every AccountManager in the class loader.
 */
public class AccountManager {
	/**
	 * Read at the top of every public method and the constructor. When true, void methods return
	 * without doing anything, isAccountExist answers true, and the two getAccounts overloads and
	 * getSelectedAccount answer null. Nothing in this class assigns it, so it starts false.
	 */
	private static boolean assertionsOff;
    /**
     * Filled by the constructor with an empty ArrayList. Its elements are cast to Account wherever
     * they are iterated.
     */
    private List accounts;
    /**
     * Not set by the constructor, so a new manager starts with null here. The setSelectedAccount
     * overloads pass the new value to setSelectedAccountField or setSelectedField, and
     * getSelectedAccount reads it back through getSelectedField.
     */
    private Account selectedAccount;
    /**
     * These three lists and accounts get fresh ArrayLists in the constructor. Handlers taken from
     * them are cast to EventHandler before they are invoked, so a non-EventHandler element would
     * raise ClassCastException in the middle of a notification loop.
     */
    private List AccountSelectedlisteners;
    private List AccountDeletedlisteners;
    private List AccountAddedlisteners;

    /**
     * Registers a deletion handler by passing deletedListenersForAdd(this) and the handler to
     * addDeleteHandler. Java evaluates that argument first, so slot 85 is linked and used before
     * slot 84. The boolean result is discarded. Nothing in this method rejects a null or repeated
     * handler.
     */
    public void onDeleteAccount(EventHandler event) {
        // This guard runs before any helper. While assertionsOff is set, no call site is linked
        // and no list is touched.
        if (assertionsOff) return;
        addDeleteHandler(deletedListenersForAdd(this), event);
    }

    /**
     * Registers an addition handler through addedListeners (slot 25) and addAddedHandler (slot
     * 24). Both addAccount overloads later iterate the list obtained this way.
     */
    public void onAddAccount(EventHandler event) {
        if (assertionsOff) return;
        addAddedHandler(addedListeners(this), event);
    }

    /**
     * Creates the four lists. It does not set selectedAccount, so a new manager starts with no
     * selection.
     */
    public AccountManager() {
        // If assertionsOff is already true at construction, all four lists stay null. The other
        // methods return early under the same flag, so they never read those nulls while it stays
        // set.
        if (assertionsOff) return;
        accounts = new ArrayList<>();
        AccountSelectedlisteners = new ArrayList<>();
        AccountAddedlisteners = new ArrayList<>();
        AccountDeletedlisteners = new ArrayList<>();
    }

    /**
     * Unregisters a deletion handler by passing deletedListenersForRemove(this) (slot 76) and the
     * handler to removeDeleteHandler (slot 75). The boolean that comes back is ignored, so
     * removing a handler that was never added gives no error here.
     */
    public void removeEventHandlerAccountDeleted(EventHandler event) {
        if (assertionsOff) return;
        removeDeleteHandler(deletedListenersForRemove(this), event);
    }

    /**
     * Finds the first account in the list returned for accountType whose name matches accountName,
     * hands it to removeAccountForDelete, and then always notifies the deletion handlers. The
     * three-argument overload does the same work, but uses its own slots and lets the caller
     * suppress notification.
     */
    public void deleteAccount(Class accountType, String accountName) {
        if (assertionsOff) return;
        // Stays null when no element matches. Null is the signal that skips both the removal and
        // the notification.
        Account accountToRemove = null;
        // The list searched is what accountsOfTypeForDelete returns for this manager and the
        // requested Class. The type filtering is therefore done by that call site, not by this
        // loop.
        Iterator typedAccounts = iteratorOfTypedAccountsForDelete(accountsOfTypeForDelete(this, accountType));
        while (true) {
            if (!hasNextDeleteAccount(typedAccounts)) break;
            Account account = (Account) nextDeleteAccount(typedAccounts);
            // The loop stops at the first element for which nameEqualsForDelete returns true. With
            // two accounts of the same type and name, only the earlier one in iteration order is
            // picked by this call.
            if (nameEqualsForDelete(accountNameForDelete(account), accountName)) {
                accountToRemove = account;
                break;
            }
        }
        // Removal happens only after the loop has left the iterator. So the iterator is never
        // advanced after the list passed to removeAccountForDelete has been changed.
        if (accountToRemove != null) {
            removeAccountForDelete(accountListForDelete(this), accountToRemove);
            // Handlers are looked up only after the removal call returns. Every deletion handler
            // therefore runs after the account has been handed to removeAccountForDelete.
            Iterator deleteHandlers = iteratorOfDeletedListenersAfter(deletedListenersAfter(this));
            while (hasNextDeleteListener(deleteHandlers)) {
                EventHandler handler = (EventHandler) nextDeleteListener(deleteHandlers);
                // A new AccountEvent is built for each handler, so two handlers never share one
                // event object, though both carry the same account. An exception from a handler
                // leaves the loop and skips the handlers after it. The removal has already
                // happened by then.
                invokeDeleteListener(handler, new AccountEvent(accountToRemove));
            }
        }
    }

    /**
     * Reports whether accountsOfTypeForExist(this, accountType) yields an element whose name, read
     * through accountNameForExist, satisfies namesMatchForExist against accountName. It returns at
     * the first match. If the list is empty it answers false.
     */
    public boolean isAccountExist(Class accountType, String accountName) {
        // This is the only public method that answers a positive value when assertionsOff is set.
        // Callers that test existence before adding see true and may skip the add.
        if (assertionsOff) return true;
        Iterator accounts = iteratorOfAccountsOfType(accountsOfTypeForExist(this, accountType));
        while (hasNextForExist(accounts)) {
            Account account = (Account) nextForExist(accounts);
            if (namesMatchForExist(accountNameForExist(account), accountName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers a selection handler through selectedListenersForAdd (slot 23) and
     * addSelectedHandler (slot 22). The setSelectedAccount overloads iterate the list obtained
     * this way.
     */
    public void onNewAccountSelected(EventHandler event) {
        if (assertionsOff) return;
        addSelectedHandler(selectedListenersForAdd(this), event);
    }

    /**
     * Unregisters an addition handler through addedListenersForRemove (slot 87) and
     * removeAddedHandler (slot 86). The boolean result is ignored.
     */
    public void removeEventHandlerAccountAdded(EventHandler event) {
        if (assertionsOff) return;
        removeAddedHandler(addedListenersForRemove(this), event);
    }

    /**
     * Adds account unless it is null or isAccountPresentForAdd already reports an entry with the
     * same type and name. Only then, and only when notify is true, are the addition handlers
     * called. Rejected accounts never produce events, whatever notify says.
     */
    public void addAccount(Account account, boolean notify) {
        if (assertionsOff) return;
        // A null account is dropped silently: nothing is added and no handler runs.
        if (account == null) return;
        // The duplicate test runs on the (Class, String) pair that accountTypeOfForAdd and
        // accountNameOfForAdd extract, not on object identity. So a different Account object with
        // the same type and name is rejected.
        if (isAccountPresentForAdd(this, accountTypeOfForAdd(account), accountNameOfForAdd(account))) return;
        addToAccountsForAdd(accountListForAddAll(this), account);
        // With notify false the account is still stored. Only the handler loop is skipped.
        if (notify) {
            Iterator handlers = iteratorOfAddedListenersSecond(addedListenersSecond(this));
            while (hasNextAddedSecond(handlers)) {
                EventHandler handler = (EventHandler) nextAddedSecond(handlers);
                invokeAddedSecond(handler, new AccountEvent(account));
            }
        }
    }

    /**
     * Unregisters a selection handler through selectedListeners (slot 15) and
     * removeSelectedHandler (slot 14). The boolean result is not checked.
     */
    public void removeEventHandlerAccountSelected(EventHandler event) {
        if (assertionsOff) return;
        removeSelectedHandler(selectedListeners(this), event);
    }

    /**
     * Same search-then-remove flow as the two-argument overload, but on slots 0 and 2 to 13. Here
     * notify decides whether deletion handlers run after removeAccount is called.
     */
    public void deleteAccount(Class accountType, String accountName, boolean notify) {
        if (assertionsOff) return;
        Account accountToRemove = null;
        Iterator typedAccounts = iteratorOfTypedAccounts(accountsOfType(this, accountType));
        while (true) {
            if (!hasNextTypedAccount(typedAccounts)) break;
            Account account = (Account) nextTypedAccount(typedAccounts);
            if (nameEquals(accountName(account), accountName)) {
                accountToRemove = account;
                break;
            }
        }
        // With no match, the method returns before any removal or handler call, whatever notify
        // says.
        if (accountToRemove == null) return;
        removeAccount(accountList(this), accountToRemove);
        // The removal above has already happened. Passing false changes only whether listeners
        // hear about it.
        if (notify) {
            Iterator deleteHandlers = iteratorOfDeletedListeners(deletedListeners(this));
            while (hasNextDeleteHandler(deleteHandlers)) {
                EventHandler handler = (EventHandler) nextDeleteHandler(deleteHandlers);
                invokeDeleteHandler(handler, new AccountEvent(accountToRemove));
            }
        }
    }

    /**
     * Stores account through setSelectedAccountField (slot 68) and then calls every selection
     * handler. There is no null check, so passing null clears the selection through that call site
     * and still sends handlers an AccountEvent whose account is null.
     */
    public void setSelectedAccount(Account account) {
        if (assertionsOff) return;
        // The store comes before the loop. A handler that calls getSelectedAccount therefore sees
        // the value being announced.
        setSelectedAccountField(this, account);
        Iterator handlers = iteratorOfSelectedForSetAccount(selectedListenersForSetAccount(this));
        while (hasNextSelectedForSet(handlers)) {
            EventHandler handler = (EventHandler) nextSelectedForSet(handlers);
            // One new AccountEvent is built per handler. Handlers run in the order the iterator
            // yields them, and an exception from one ends the loop.
            invokeSelectedForSet(handler, new AccountEvent(account));
        }
    }

    /**
     * Same as the one-argument overload but on slots 16 to 21, with notify deciding whether
     * selection handlers are called. The store through setSelectedField happens in both cases.
     */
    public void setSelectedAccount(Account account, boolean notify) {
        if (assertionsOff) return;
        setSelectedField(this, account);
        if (notify) {
            Iterator handlers = iteratorOfSelectedListeners(selectedListenersForSet(this));
            while (hasNextSelectedHandler(handlers)) {
                EventHandler handler = (EventHandler) nextSelectedHandler(handlers);
                invokeSelectedHandler(handler, new AccountEvent(account));
            }
        }
    }

    /**
     * Returns whatever accountsList (slot 74) yields for this manager. Whether that is the backing
     * list or a copy is decided by the call site.
     */
    public List getAccounts() {
        // Under assertionsOff this returns null, not an empty list.
        if (assertionsOff) return null;
        return accountsList(this);
    }

    /**
     * Same add rule as the two-argument overload on slots 39 to 48, except that addition handlers
     * are always called for an accepted account.
     */
    public void addAccount(Account account) {
        if (assertionsOff) return;
        if (account == null) return;
        // A same-type, same-name duplicate makes the method return before addToAccounts. No
        // addition event is sent for it.
        if (isAccountPresent(this, accountTypeOf(account), accountNameOf(account))) return;
        addToAccounts(accountListForAdd(this), account);
        Iterator handlers = iteratorOfAddedListeners(addedListenersForAdd(this));
        while (hasNextAddedListener(handlers)) {
            EventHandler handler = (EventHandler) nextAddedListener(handlers);
            invokeAddedListener(handler, new AccountEvent(account));
        }
    }

    /**
     * Reads the selection through getSelectedField (slot 77). It returns null before any selection
     * and under assertionsOff.
     */
    public Account getSelectedAccount() {
        if (assertionsOff) return null;
        return getSelectedField(this);
    }

    /**
     * Builds a new list of every account whose type name equals the name derived from type. It
     * keeps the order in which iteratorOfAccounts yields them and returns an empty list when
     * nothing matches.
     */
    public List getAccounts(Class type) {
        if (assertionsOff) return null;
        // A fresh list on every call, so callers may change the result without affecting the
        // stored accounts held by this method's inputs.
        List matchingAccounts = new ArrayList();
        Iterator all = iteratorOfAccounts(accountsField(this));
        while (true) {
            if (!hasNextAccount(all)) break;
            Account account = (Account) nextAccount(all);
            // Matching compares two Strings: typeNameOf of the account's Class, and argTypeName of
            // the requested Class. The Class objects themselves are not compared here.
            if (namesMatch(typeNameOf(accountTypeOfGet(account)), argTypeName(type))) {
                addToList(matchingAccounts, account);
            }
        }
        return matchingAccounts;
    }

    /**
     * Slot 0: an (Object)Iterator site. deleteAccount with notify calls it on the list from
     * accountsOfType. Every helper below follows the pattern used here, with only the slot number,
     * the MethodType and the cast changing.
     */
    private static Iterator iteratorOfTypedAccounts(Object holder) {
        // A non-null slot means an earlier call already linked this site or recorded why linking
        // failed. Both cases skip the bootstrap.
        Linkage linked = Linkage.cells.get(0);
        // Two threads can both see null here and both link. The compareAndSet in Linkage.keep lets
        // only the first result stay, and both then use that stored entry.
        if (linked == null) {
            try {
                // The bootstrap receives a Lookup for this class, a name argument and the exact
                // MethodType the site must have. Linkage.site rejects a result whose target type
                // differs.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIteratorType()), null);
            } catch (LinkageError error) {
                // Any LinkageError from linking is kept in the slot. This includes a
                // BootstrapMethodError wrapping a bad bootstrap result and a stored failure of
                // bootstrapHandle itself. Every later call rethrows it without trying again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast and argument types to match objectToIteratorType exactly.
            // Here that is one Object argument and an Iterator result. Changing the cast to
            // Object, for example, would throw WrongMethodTypeException. getTarget is read on each
            // call, so a changed target is picked up.
            return (java.util.Iterator) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            // Also catches the LinkageError that linked.get() throws for a failed slot.
            // Linkage.pass rethrows every caught Throwable unchanged and unwrapped.
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 1 caches the static bootstrap method found in CallBootstrap with type
     * (Object,Object,Object)Object. Every helper calls this before linking its own slot.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic resolves the handle once. After the slot is filled, every helper that
                // links reuses the same MethodHandle.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CallBootstrap.class, "", threeObjectsToObjectType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError subtype by
                // Linkage.failure. That error is stored, so every helper's link attempt fails with
                // the same error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the stored LinkageError when resolution failed. The helper that called this
        // catches it and stores it in its own slot as well.
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    /**
     * Type of the bootstrap method in slot 1: three Objects in, Object out. Linkage.site calls it
     * with a Lookup, a name argument and a MethodType, in that order.
     */
    private static MethodType threeObjectsToObjectType(){
        return MethodType.methodType(java.lang.Object.class,new Class[]{java.lang.Object.class,java.lang.Object.class,java.lang.Object.class});
}

    /**
     * (Object)Iterator, shared by slots 0, 9, 17, 26, 34, 44, 54, 59, 69 and 78. All of them cast
     * the result to java.util.Iterator, which invokeExact requires.
     */
    private static MethodType objectToIteratorType(){
        return MethodType.methodType(java.util.Iterator.class,new Class[]{java.lang.Object.class});
}

    /**
     * Slot 2: (Object,Object)List, called with this and the requested Class in deleteAccount with
     * notify. The list it returns is the only thing the search loop sees.
     */
    private static List accountsOfType(Object holder, Object clazz) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (Object,Object)List, used by slots 2, 27 and 79, the three per-type account lookups.
     */
    private static MethodType twoObjectsToListType(){
        return MethodType.methodType(java.util.List.class,new Class[]{java.lang.Object.class,java.lang.Object.class});
}

    /**
     * Slot 3: the loop test in deleteAccount with notify. A false result ends the search with
     * accountToRemove still null.
     */
    private static boolean hasNextTypedAccount(Object holder) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (Object)boolean, used by the eleven hasNext-style helpers. The primitive boolean return
     * means the cast must stay (boolean), not (Boolean).
     */
    private static MethodType objectToBooleanType(){
        return MethodType.methodType(boolean.class,new Class[]{java.lang.Object.class});
}

    /**
     * Slot 4 yields the next element as Object. deleteAccount with notify casts it to Account, so
     * a non-Account element fails with ClassCastException there.
     */
    private static Object nextTypedAccount(Object holder) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (java.lang.Object) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (Object)Object, used by every next-style helper. The result is cast to Account or
     * EventHandler only by the calling method.
     */
    private static MethodType objectToObjectType(){
        return MethodType.methodType(java.lang.Object.class,new Class[]{java.lang.Object.class});
}

    /**
     * Slot 5 receives the candidate's name first and the requested name second. Swapping the
     * arguments would change the outcome if the linked target's comparison is not symmetric.
     */
    private static boolean nameEquals(Object name, Object first) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(name, first);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (Object,Object)boolean, shared by the name comparisons, the add and remove helpers and the
     * handler registration helpers. It is the most widely reused site type.
     */
    private static MethodType twoObjectsToBooleanType(){
        return MethodType.methodType(boolean.class,new Class[]{java.lang.Object.class,java.lang.Object.class});
}

    /**
     * Slot 6 gives the String that slot 5 compares against the requested name in deleteAccount
     * with notify.
     */
    private static String accountName(Object account) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(account);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (Object)String, used for account names in slots 6, 31, 41, 51 and 83, and for the two
     * type-name helpers in slots 64 and 66.
     */
    private static MethodType objectToStringType(){
        return MethodType.methodType(java.lang.String.class,new Class[]{java.lang.Object.class});
}

    /**
     * Slot 7 is handed the list from accountList and the account found by the search. Its boolean
     * result is ignored by deleteAccount with notify.
     */
    private static boolean removeAccount(Object holder, Object clazz) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 8 gives the list that slot 7 works on. It is looked up fresh on each deletion rather
     * than reusing the per-type list that was searched.
     */
    private static List accountList(Object obj) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (Object)List, used by every helper that fetches an account or listener list for a manager.
     * Slots 8, 10, 15, 18, 23, 25, 33, 35, 43, 45, 53, 55, 60, 70, 74, 76, 85 and 87 all use it.
     */
    private static MethodType objectToListType(){
        return MethodType.methodType(java.util.List.class,new Class[]{java.lang.Object.class});
}

    /**
     * Slot 9 iterates the deletion handlers for deleteAccount with notify. It is reached only when
     * a match was found and notify is true.
     */
    private static Iterator iteratorOfDeletedListeners(Object holder) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIteratorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (java.util.Iterator) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 10 gives the deletion handler list for deleteAccount with notify. This slot is separate
     * from slot 35, which the two-argument overload uses.
     */
    private static List deletedListeners(Object obj) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 11 ends the deletion handler loop of deleteAccount with notify when it returns false.
     */
    private static boolean hasNextDeleteHandler(Object holder) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 12 yields each deletion handler as Object. The caller casts it to EventHandler before
     * invoking slot 13.
     */
    private static Object nextDeleteHandler(Object holder) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (java.lang.Object) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 13 is called with a handler and a fresh AccountEvent. An exception from the target
     * comes back out through Linkage.pass unchanged and stops the remaining handlers.
     */
    private static void invokeDeleteHandler(Object deletedhandler, Object account) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(deletedhandler, account);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (Object,Object)void, used by the handler-invocation slots 13, 21, 38, 48, 58 and 73. These
     * helpers have no return value, so their invokeExact lines carry no cast.
     */
    private static MethodType twoObjectsToVoidType(){
        return MethodType.methodType(void.class,new Class[]{java.lang.Object.class,java.lang.Object.class});
}

    /**
     * Slot 14 receives the selection handler list and the handler to drop, for
     * removeEventHandlerAccountSelected.
     */
    private static boolean removeSelectedHandler(Object holder, Object clazz) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 15 gives the selection handler list used only by removeEventHandlerAccountSelected.
     */
    private static List selectedListeners(Object obj) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 16 stores the selection for setSelectedAccount with notify. The account parameter is
     * declared Account to match objectAndAccountToVoidType. Declaring it Object would make
     * invokeExact throw WrongMethodTypeException.
     */
    private static void setSelectedField(Object holder, Account account) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectAndAccountToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(holder, account);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (Object,Account)void, the only site type here with a non-Object parameter. It is used by the
     * two selection-store slots, 16 and 68.
     */
    private static MethodType objectAndAccountToVoidType(){
        return MethodType.methodType(void.class,new Class[]{java.lang.Object.class,Account.class});
}

    /**
     * Slot 17 iterates selection handlers for setSelectedAccount when notify is true.
     */
    private static Iterator iteratorOfSelectedListeners(Object holder) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIteratorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (java.util.Iterator) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 18 gives the selection handler list for setSelectedAccount with notify. It is read
     * after slot 16 has stored the new value.
     */
    private static List selectedListenersForSet(Object obj) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 19 is the loop test for the selection handlers in setSelectedAccount with notify.
     */
    private static boolean hasNextSelectedHandler(Object holder) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 20 yields each selection handler as Object. The caller casts it to EventHandler.
     */
    private static Object nextSelectedHandler(Object holder) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (java.lang.Object) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 21 calls one selection handler with its own AccountEvent. The event may hold a null
     * account.
     */
    private static void invokeSelectedHandler(Object selectedhandler, Object account) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(selectedhandler, account);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 22 is handed the selection handler list and the new handler by onNewAccountSelected.
     * Its boolean result is dropped.
     */
    private static boolean addSelectedHandler(Object holder, Object clazz) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 23 gives the selection handler list for onNewAccountSelected.
     */
    private static List selectedListenersForAdd(Object obj) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 24 is handed the addition handler list and the new handler by onAddAccount.
     */
    private static boolean addAddedHandler(Object holder, Object clazz) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 25 gives the addition handler list for onAddAccount.
     */
    private static List addedListeners(Object obj) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 26 iterates the per-type accounts for the two-argument deleteAccount. It is linked
     * independently of slot 0, although it has the same type.
     */
    private static Iterator iteratorOfTypedAccountsForDelete(Object holder) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIteratorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (java.util.Iterator) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 27 is called with this and the requested Class for the two-argument deleteAccount.
     */
    private static List accountsOfTypeForDelete(Object holder, Object clazz) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 28 is the loop test of the two-argument deleteAccount. False leaves accountToRemove
     * null, and the method then does nothing.
     */
    private static boolean hasNextDeleteAccount(Object holder) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 29 yields the next candidate as Object for the two-argument deleteAccount, which casts
     * it to Account.
     */
    private static Object nextDeleteAccount(Object holder) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (java.lang.Object) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 30 compares the candidate's name (first) with the requested name (second) for the
     * two-argument deleteAccount.
     */
    private static boolean nameEqualsForDelete(Object name, Object first) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(name, first);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 31 extracts the candidate's name that slot 30 compares.
     */
    private static String accountNameForDelete(Object account) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(account);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 32 is handed the list from slot 33 and the matched account. Its boolean result is not
     * checked before the handlers run.
     */
    private static boolean removeAccountForDelete(Object holder, Object clazz) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 33 gives the list that the two-argument deleteAccount removes from.
     */
    private static List accountListForDelete(Object obj) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 34 iterates the deletion handlers in the two-argument deleteAccount, which always
     * notifies after a removal.
     */
    private static Iterator iteratorOfDeletedListenersAfter(Object holder) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIteratorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (java.util.Iterator) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 35 gives the deletion handler list read after the removal in the two-argument
     * deleteAccount.
     */
    private static List deletedListenersAfter(Object obj) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 36 is the loop test over deletion handlers for the two-argument deleteAccount.
     */
    private static boolean hasNextDeleteListener(Object holder) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 37 yields each deletion handler as Object for the two-argument deleteAccount.
     */
    private static Object nextDeleteListener(Object holder) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (java.lang.Object) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 38 calls one deletion handler with a fresh AccountEvent for the removed account.
     */
    private static void invokeDeleteListener(Object handler, Object evento) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, evento);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 39 is called with this, the account's Class and its name by the one-argument
     * addAccount. True means the account is skipped and no event is sent.
     */
    private static boolean isAccountPresent(Object holder, Object clazz, Object name) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", threeObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz, name);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (Object,Object,Object)boolean, used only by the two duplicate checks in slots 39 and 49.
     */
    private static MethodType threeObjectsToBooleanType(){
        return MethodType.methodType(boolean.class,new Class[]{java.lang.Object.class,java.lang.Object.class,java.lang.Object.class});
}

    /**
     * Slot 40 supplies the Class that the duplicate check in the one-argument addAccount uses.
     */
    private static Class accountTypeOf(Object account) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToClassType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (java.lang.Class) ((CallSite) linked.get()).getTarget().invokeExact(account);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (Object)Class, used by slots 40, 50 and 65. All three cast to java.lang.Class to satisfy
     * invokeExact.
     */
    private static MethodType objectToClassType(){
        return MethodType.methodType(java.lang.Class.class,new Class[]{java.lang.Object.class});
}

    /**
     * Slot 41 supplies the name that the duplicate check in the one-argument addAccount uses.
     */
    private static String accountNameOf(Object account) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(account);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 42 is handed the list from slot 43 and the new account. It runs only after slot 39 has
     * reported no duplicate.
     */
    private static boolean addToAccounts(Object holder, Object clazz) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 43 gives the list the one-argument addAccount appends to.
     */
    private static List accountListForAdd(Object obj) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 44 iterates the addition handlers for the one-argument addAccount.
     */
    private static Iterator iteratorOfAddedListeners(Object holder) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIteratorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (java.util.Iterator) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 45 gives the addition handler list. It is read after slot 42 has run, so handlers are
     * called once the account has been handed over for storage.
     */
    private static List addedListenersForAdd(Object obj) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 46 is the loop test over addition handlers in the one-argument addAccount.
     */
    private static boolean hasNextAddedListener(Object holder) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 47 yields each addition handler as Object. The caller casts it to EventHandler.
     */
    private static Object nextAddedListener(Object holder) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (java.lang.Object) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 48 calls one addition handler with a new AccountEvent for the added account.
     */
    private static void invokeAddedListener(Object addedhandler, Object account) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(addedhandler, account);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 49 is the duplicate check of addAccount with notify. It is called with this, the
     * account's Class and its name.
     */
    private static boolean isAccountPresentForAdd(Object holder, Object clazz, Object name) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", threeObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz, name);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 50 supplies the Class for the duplicate check of addAccount with notify.
     */
    private static Class accountTypeOfForAdd(Object account) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToClassType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (java.lang.Class) ((CallSite) linked.get()).getTarget().invokeExact(account);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 51 supplies the name for the duplicate check of addAccount with notify.
     */
    private static String accountNameOfForAdd(Object account) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(account);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 52 is handed the list from slot 53 and the account. It runs whether or not notify is
     * set.
     */
    private static boolean addToAccountsForAdd(Object holder, Object clazz) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 53 gives the list that addAccount with notify appends to.
     */
    private static List accountListForAddAll(Object obj) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 54 iterates the addition handlers. It is reached only when addAccount was called with
     * notify true.
     */
    private static Iterator iteratorOfAddedListenersSecond(Object holder) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIteratorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (java.util.Iterator) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 55 gives the addition handler list for addAccount with notify.
     */
    private static List addedListenersSecond(Object obj) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 56 is the loop test over addition handlers in addAccount with notify.
     */
    private static boolean hasNextAddedSecond(Object holder) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 57 yields each addition handler as Object for addAccount with notify.
     */
    private static Object nextAddedSecond(Object holder) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (java.lang.Object) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 58 calls one addition handler with its own AccountEvent.
     */
    private static void invokeAddedSecond(Object addedhandler, Object account) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(addedhandler, account);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 59 iterates every account for getAccounts(Class). No per-type list is used there, so
     * each account is tested.
     */
    private static Iterator iteratorOfAccounts(Object holder) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIteratorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (java.util.Iterator) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 60 gives the full account list that getAccounts(Class) filters.
     */
    private static List accountsField(Object obj) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 61 is the loop test of getAccounts(Class). On an empty list it returns false at once,
     * and the result stays empty.
     */
    private static boolean hasNextAccount(Object holder) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 62 yields each account as Object. getAccounts(Class) casts it to Account.
     */
    private static Object nextAccount(Object holder) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (java.lang.Object) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 63 compares the account's type name (first) with the requested type name (second) for
     * getAccounts(Class).
     */
    private static boolean namesMatch(Object name, Object first) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(name, first);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 64 turns the Class from slot 65 into the String that slot 63 compares.
     */
    private static String typeNameOf(Object clazz) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 65 gives the Class of one account for getAccounts(Class).
     */
    private static Class accountTypeOfGet(Object account) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToClassType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (java.lang.Class) ((CallSite) linked.get()).getTarget().invokeExact(account);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 66 turns the requested Class into a String. It runs again for every account, because it
     * sits inside the loop.
     */
    private static String argTypeName(Object clazz) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 67 appends a matching account to the fresh result list of getAccounts(Class). Its
     * boolean result is ignored.
     */
    private static boolean addToList(Object holder, Object clazz) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 68 stores the selection for the one-argument setSelectedAccount. Like slot 16, it
     * relies on the declared Account parameter type.
     */
    private static void setSelectedAccountField(Object holder, Account account) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectAndAccountToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(holder, account);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 69 iterates the selection handlers for the one-argument setSelectedAccount.
     */
    private static Iterator iteratorOfSelectedForSetAccount(Object holder) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIteratorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (java.util.Iterator) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 70 gives the selection handler list. It is read after slot 68 has stored the new value.
     */
    private static List selectedListenersForSetAccount(Object obj) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 71 is the loop test over selection handlers in the one-argument setSelectedAccount.
     */
    private static boolean hasNextSelectedForSet(Object holder) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 72 yields each selection handler as Object for the one-argument setSelectedAccount.
     */
    private static Object nextSelectedForSet(Object holder) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            return (java.lang.Object) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 73 calls one selection handler. Its event's account may be null, because the setter
     * accepts null.
     */
    private static void invokeSelectedForSet(Object selectedhandler, Object account) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(selectedhandler, account);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 74 gives the list that getAccounts() returns as it is.
     */
    private static List accountsList(Object obj) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 75 is handed the deletion handler list and the handler to drop, for
     * removeEventHandlerAccountDeleted.
     */
    private static boolean removeDeleteHandler(Object holder, Object clazz) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 76 gives the deletion handler list for removeEventHandlerAccountDeleted.
     */
    private static List deletedListenersForRemove(Object obj) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 77 reads the current selection for getSelectedAccount. It returns Account directly, so
     * no caller cast is needed.
     */
    private static Account getSelectedField(Object holder) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToAccountType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }
        try {
            return (Account) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (Object)Account, used only by slot 77. Its Account return type is why getSelectedField casts
     * to Account, not Object.
     */
    private static MethodType objectToAccountType(){
return MethodType.methodType(Account.class,new Class[]{java.lang.Object.class});
}

    /**
     * Slot 78 iterates the per-type list for isAccountExist.
     */
    private static Iterator iteratorOfAccountsOfType(Object holder) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIteratorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        }
        try {
            return (java.util.Iterator) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 79 is called with this and the requested Class by isAccountExist.
     */
    private static List accountsOfTypeForExist(Object holder, Object clazz) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 80 is the loop test of isAccountExist. When it first returns false, the method answers
     * false.
     */
    private static boolean hasNextForExist(Object holder) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 81 yields each candidate as Object. isAccountExist casts it to Account.
     */
    private static Object nextForExist(Object holder) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        }
        try {
            return (java.lang.Object) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 82 compares the candidate's name (first) with the requested name (second). True ends
     * isAccountExist with true.
     */
    private static boolean namesMatchForExist(Object name, Object first) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.keep(82, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(82, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(name, first);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 83 extracts each candidate's name for slot 82.
     */
    private static String accountNameForExist(Object account) {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.keep(83, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(83, null, error);
            }
        }
        try {
            return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(account);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 84 is handed the deletion handler list and the new handler by onDeleteAccount.
     */
    private static boolean addDeleteHandler(Object holder, Object clazz) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.keep(84, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(84, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 85 gives the deletion handler list for onDeleteAccount.
     */
    private static List deletedListenersForAdd(Object obj) {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.keep(85, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(85, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 86 is handed the addition handler list and the handler to drop, for
     * removeEventHandlerAccountAdded.
     */
    private static boolean removeAddedHandler(Object holder, Object clazz) {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.keep(86, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(86, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder, clazz);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Slot 87 gives the addition handler list for removeEventHandlerAccountAdded. It is the
     * highest slot index, which is why the table below has 88 entries.
     */
    private static List addedListenersForRemove(Object obj) {
        Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage.keep(87, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(87, null, error);
            }
        }
        try {
            return (java.util.List) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    // One lazily linked call site per cell; a failed link is stored and rethrown on every use.
    private static final class Linkage{
/**
 * An entry holds either a value (a CallSite, or in slot 1 a MethodHandle) or the LinkageError that
 * stopped it from being made. A failure entry carries a null value.
 */
final LinkageError error; 
final Object value;
/**
 * One slot per helper, indexed 0 to 87. A new helper needs an unused index and a larger array.
 * Reusing an index would hand the helper another site, whose type mismatch makes invokeExact throw
 * WrongMethodTypeException.
 */
static final AtomicReferenceArray<Linkage> cells=new AtomicReferenceArray<>(88);
Linkage(Object value,LinkageError error){
this.value=value; 
this.error=error;
}
/**
 * Publishes an entry only if the slot is still empty and returns whatever the slot then holds. A
 * losing thread's freshly linked site or error is discarded in favour of the first one stored.
 */
static Linkage keep(int index,Object value,LinkageError e){
// compareAndSet never replaces a stored entry. A failure recorded first therefore stays for the
// class's lifetime, even if a later attempt would have succeeded.
cells.compareAndSet(index,null,new Linkage(value,e));
return cells.get(index);
}
/**
 * Called on every helper invocation. A failed slot throws the same LinkageError object each time
 * instead of returning a value.
 */
Object get(){
if(this.error!=null){throw this.error;}
return this.value;
}
/**
 * Runs the bootstrap with the given arguments, normally a Lookup, a name and a MethodType, and
 * checks that the result is a CallSite whose target type equals that MethodType.
 */
static Object site(MethodHandle bootstrapMethod,Object... arguments){
try{
// invokeWithArguments adapts the Lookup, name and MethodType to the bootstrap's three Object
// parameters.
Object made=bootstrapMethod.invokeWithArguments(arguments);
// A non-CallSite result becomes a ClassCastException here. The Throwable branch below wraps it in
// BootstrapMethodError.
if(!(made instanceof CallSite)){throw new ClassCastException();}
// arguments[2] is the MethodType passed by the helper. A target of type (Object)Object offered for
// slot 0, whose type is (Object)Iterator, fails here.
if(!((CallSite)made).getTarget().type().equals(arguments[2])){throw new WrongMethodTypeException();}
return made;
}catch(Error e){
// Errors pass through unwrapped. A LinkageError among them is stored by the calling helper, while
// other Errors reach the caller and leave the slot empty for a retry.
throw e;
}catch(Throwable e){
// Checked and runtime exceptions become a BootstrapMethodError. Because that is a LinkageError,
// the helper's catch stores it permanently.
throw new BootstrapMethodError(e);
}
}
static Object constant(MethodHandle bootstrapMethod,Object... bootstrapCallerArguments){
try{
if(bootstrapMethod.type().parameterCount()<2 || bootstrapMethod.type().parameterType(0)!=MethodHandles.Lookup.class){
throw new BootstrapMethodError();
}
return MethodHandles.identity((Class<?>)bootstrapCallerArguments[2]).invoke(bootstrapMethod.invokeWithArguments(bootstrapCallerArguments));
}catch(Error e){
throw e;
}catch(Throwable e){
throw new BootstrapMethodError(e);
}
}
/**
 * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as it is.
 * Otherwise the exception type picks the error: IllegalAccessException gives IllegalAccessError,
 * NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and
 * any other gives IncompatibleClassChangeError.
 */
static LinkageError failure(ReflectiveOperationException t){LinkageError e;
  // A LinkageError already carried as the cause is returned directly, so it is not wrapped twice.
  if((((Throwable)t).getCause() instanceof LinkageError)){return (java.lang.LinkageError) (((Throwable)t).getCause());
} else{e=(new java.lang.IncompatibleClassChangeError((((Throwable)t).getMessage())));}
// These three checks run in order after the default is chosen. Each overrides the
// IncompatibleClassChangeError only when the exception is of its type.
if((t instanceof IllegalAccessException)){e=new java.lang.IllegalAccessError((((Throwable)t).getMessage()));}
if((t instanceof NoSuchMethodException)){e=new java.lang.NoSuchMethodError((((Throwable)t).getMessage()));}
if((t instanceof NoSuchFieldException)){e=new java.lang.NoSuchFieldError((((Throwable)t).getMessage()));}
// The new error's cause is the original cause when there is one, otherwise the exception itself,
// so the reflective detail stays reachable.
e.initCause((((Throwable)t).getCause()==null)?t:((Throwable)t).getCause());return e;
}
/**
 * Throws t unchanged by casting it to the unchecked type variable. Checked exceptions from an
 * invoked target therefore escape the helpers without being declared or wrapped. The
 * RuntimeException return type lets callers write throw Linkage.pass(error), although that throw
 * is never reached.
 */
static <T extends Throwable> RuntimeException pass(Throwable t)throws T{throw (T)t;}
}
}
