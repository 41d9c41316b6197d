package search;

/**
 * common interface for communicating with different worker threads
 */
public interface WorkerListener {
	void startWork(int type);

	void reportProgress(int steps);

	void reportProgress(String text);

	void reportProgress(String text, int[] xy, int channel);

	void endWork(String text);

	/**
	 * UCT2 polls this after each iteration; true ends its loop.
	 */
	boolean isStopRequested();

	void stop();
}
