/*
 * Reports a game run's crash errors, game and crash logs and exit code, along with its source.
 */
package jaltebex;

import java.util.List;

/**
 * Contains information about crashes.
 */
public interface GameReport extends Sourced {

    static boolean assertionsDisabled = false;
    
    List getCrashErrors();
    
    String getGameLog();
    
    String getCrashLog();
    
    int getExitCode();
}
