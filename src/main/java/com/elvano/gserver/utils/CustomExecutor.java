package com.elvano.gserver.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the SDK's work, so its tasks run off the caller's thread and in the
 * order they were given.
 */
public class CustomExecutor implements Executor {
	private static final CustomExecutor instance = new CustomExecutor();
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "gserver-worker");
		thread.setDaemon(true);
		return thread;
	});

	public static CustomExecutor getInstance() {
		return instance;
	}

	@Override
	public void execute(Runnable command) {
		executor.execute(command);
	}
}
