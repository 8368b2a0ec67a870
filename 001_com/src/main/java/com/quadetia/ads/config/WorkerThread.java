/*
 * Runs AdLoadConfig.loadConfig on its own thread once started.
 */
package com.quadetia.ads.config;

class WorkerThread extends Thread {

    final AdLoadConfig manager;

    WorkerThread(AdLoadConfig input) {
        manager = input;

    }

    @Override
    public void run() {
        manager.loadConfig();

    }

}
