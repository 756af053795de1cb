package com.adventnet.nms.startclient;

/*
 * Switches the main panel to the panel with the given id.
 */
class PanelChangeTask implements Runnable {
    private final String panelId;
    private final MainPanel mainPanel;
    
    PanelChangeTask(final MainPanel mainPanel, String panelId) {
        this.mainPanel = mainPanel;
        this.panelId = panelId;
    }
    
    public void run() {
        try {
            // Any exception is dropped here, so a failed switch never propagates out of run.
            mainPanel.changePanel(panelId);
        } catch (final Exception e) {
            // Nothing to do here
        }
    }
}
