package jaltebex;

// The response that ViewHost hands to its action; its work is reached only through hidden call sites.
public class Response {
}
