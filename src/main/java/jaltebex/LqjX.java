package jaltebex;

// Thrown by EntryTable when an entry is missing.
public class LqjX extends Exception {

    public LqjX(String message) {
        super(message);
    }
}
