package com.quadetia.lockscreen.load.vivo;

import com.quadetia.engine.Engine2;
import com.quadetia.interfaces.ICallAndMmsInterface;

/**
 * Vivo's bridge: passes the volumes the ROM reports to the engine it is attached to.
 */
public final class VivoCallAndMmsInterface implements ICallAndMmsInterface {
	private static VivoCallAndMmsInterface instance;

	private Engine2 engine;

	public static synchronized VivoCallAndMmsInterface getInstance() {
		if (instance == null) {
			instance = new VivoCallAndMmsInterface();
		}
		return instance;
	}

	@Override
	public void attach(Engine2 engine) {
		this.engine = engine;
	}

	public void notifyVolume(int type, int volume) {
		if (engine != null) {
			engine.notifyVolume(type, volume);
		}
	}
}
