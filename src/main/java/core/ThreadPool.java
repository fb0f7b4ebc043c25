package core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs background work of the books, such as reapplying filters, on threads of its own. */
public class ThreadPool
{
	private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "ThreadPool");
		// Daemon threads do not keep the program running once only pool work is left.
		thread.setDaemon(true);
		return thread;
	});

	/** Runs task later on a thread of the pool. */
	public void invokeLater(Runnable task)
	{
		executor.execute(task);
	}
}
