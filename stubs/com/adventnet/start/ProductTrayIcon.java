// Stand-in for the framework's system-tray progress icon: no tray is drawn; it only reports that it ran.
package com.adventnet.start;

public class ProductTrayIcon {

    private String processInfoFile;

    public ProductTrayIcon(String processInfoFile) {
        this.processInfoFile = processInfoFile;
    }

    public void startAndRun() {
        System.out.println("Start-up progress is not shown in a tray icon (" + processInfoFile + ")");
    }
}
