package jaltebex;

// Thrown by EntryTable when an entry is missing.
public class EntryNotFoundException extends Exception {

    public EntryNotFoundException(String message) {
        super(message);
    }
}
