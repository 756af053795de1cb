/*
 * Builds the panels and tree parameters on this thread, then marks all panels initialised and
 * clears the startup flag.
 */
package com.adventnet.nms.startclient;

class PanelInitThread extends Thread {
    private final MainPanel mainPanel;
    
    PanelInitThread(final MainPanel mainPanel) {
       this.mainPanel = mainPanel;
    }
    
    public void run() {
        mainPanel.createNmsPanel(null);
        mainPanel.initializeTreeParms(mainPanel.deviceDB);
        mainPanel.isAllPanelsInitialized = true;
        mainPanel.startup = false;
    }
}
