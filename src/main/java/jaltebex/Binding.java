package jaltebex;

// A data binding given to ViewHost's constructor.
public class Binding {
}
