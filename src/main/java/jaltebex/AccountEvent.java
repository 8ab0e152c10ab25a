package jaltebex;

// The event AccountManager hands to its account listeners; its work is reached only through hidden call sites.
class AccountEvent {
    final Account account;

    AccountEvent(Account account) {
        this.account = account;
    }
}
