package jaltebex;

// The outer instance of a LabelUpdater; its work is reached only through hidden call sites.
class _1ssf {

    Object this$0;
}
