package jaltebex;

// A type the code only names (fields, casts, parameters, class literals); its work is reached only through hidden call sites.
public class TableEntry {
}
