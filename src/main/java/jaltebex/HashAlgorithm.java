package jaltebex;

// The digest algorithms the update steps check files with.
public enum HashAlgorithm {
    MD5, SHA512
}
