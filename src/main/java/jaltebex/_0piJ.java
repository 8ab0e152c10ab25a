package jaltebex;

// The digest algorithms the update steps check files with.
public enum _0piJ {
    MD5, SHA512
}
