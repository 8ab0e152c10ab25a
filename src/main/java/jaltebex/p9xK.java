package jaltebex;

// The event msJu hands to its account listeners; its work is reached only through hidden call sites.
class p9xK {
    final _5RKS account;

    p9xK(_5RKS account) {
        this.account = account;
    }
}
