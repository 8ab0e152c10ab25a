package jaltebex;

// The task interface that AttributeHolder implements.
public interface l9LY {

    void run() throws Exception;
}
