package jaltebex;

// A view template that ViewHost keeps by name; its work is reached only through hidden call sites.
public class Template {
}
