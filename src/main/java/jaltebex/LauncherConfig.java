/*
 * Declares accessors for a launcher's settings: file locations (libraries, natives, assets, game,
 * jar, temp, logs, launcher directory), the JVM path and arguments, the maximum heap, the window
 * size, accounts, a log4j Logger and a LauncherData. It also declares setters and calls that
 * refresh data, save config and configure Java info.
 */
package jaltebex;

import java.awt.Dimension;
import java.io.File;

import org.apache.log4j.Logger;

public interface LauncherConfig {
    public String getJvmPath();

    public AccountManager getAccounts();

    public Logger getLogger();

    public File getLibrariesPath();

    public void setJvmArgs(String jvmArgs);

    public File getNativesPath();

    public void configJavaInfo();

    public File getLauncherDirPath();

    public File getAssetsPath();

    public boolean HasJvmArgs();

    public void refreshDataConfiguration();

    public double getJavaMaxHeap();

    public File getJarPath();

    public Dimension getWindowSize();

    public LauncherData getData();

    public void setJvmPath(String jvmPath);

    public void saveConfigData();

    public void setHasJvmArgs(boolean hasJvmArgs);

    public File getTmpPath();

    public void setJavaMaxHeap(double javaMaxHeap);

    public File getLogPath();

    public void setWindowSize(Dimension windowSize);

    public String getJvmArgs();

    public File getGamePath();
}
