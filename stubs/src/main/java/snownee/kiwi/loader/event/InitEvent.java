// Stand-in for Kiwi's InitEvent, written from the mod's call sites: module setup, with work queued to
// run once every module is set up.
package snownee.kiwi.loader.event;

import java.util.ArrayList;
import java.util.List;

public final class InitEvent {
	private final List<Runnable> work = new ArrayList<>();

	public void enqueueWork(Runnable runnable) {
		work.add(runnable);
	}

	public void runQueuedWork() {
		work.forEach(Runnable::run);
		work.clear();
	}
}
