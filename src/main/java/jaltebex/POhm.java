package jaltebex;

public interface POhm {
    public boolean launchGame(String name);

}
