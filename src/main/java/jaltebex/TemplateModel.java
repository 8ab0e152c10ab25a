package jaltebex;

// The model of a template; its work is reached only through hidden call sites.
public class TemplateModel {
}
