package jaltebex;

// The call-site bootstrap holder that the linkage code looks up. Its linking is hidden, so it links
// nothing: every call site fails at run time with NoSuchMethodError.
public class CallBootstrap {
}
