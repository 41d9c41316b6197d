package search.util;

import aiai.core.Definitions;
import aiai.core.domain.Domain;

import search.WorkerListener;
import search.node.Node;

/**
 * Reports a search's progress to its WorkerListener: the start, a heartbeat at most every 100 ms,
 * and the end with the chosen move and its speed. A null listener is allowed.
 */
public class Feedback {
	private final WorkerListener listener;
	private final Domain dom;
	private final Node root;
	private final int maxIterations;
	private final float maxSeconds;
	private final String name;
	private long reportT = -1;

	public Feedback(final WorkerListener listener, final Domain dom, final Node root, final int maxIterations, final float maxSeconds, final String name) {
		this.listener = listener;
		this.dom = dom;
		this.root = root;
		this.maxIterations = maxIterations;
		this.maxSeconds = maxSeconds;
		this.name = name;
	}

	public void notifyStart() {
		if (this.listener != null) {
			this.listener.startWork(1000);
		}
	}

	/**
	 * Progress is reported in thousandths of the time or iteration limit, whichever is nearer.
	 */
	public void heartbeat(final int iterations, final long startT) {
		final long now = System.currentTimeMillis();
		if (this.listener == null || (this.reportT != -1 && now - this.reportT < 100)) {
			return;
		}
		this.reportT = now;
		this.listener.reportProgress(this.name + ": its=" + Formatting.itsDescription(iterations) + ", root " + this.root.valueDescription());
		int progress = this.maxSeconds > 0 ? (int) ((now - startT) / this.maxSeconds) : 0;
		if (this.maxIterations > 0) {
			progress = Math.max(progress, (int) (1000L * iterations / this.maxIterations));
		}
		this.listener.reportProgress(progress);
	}

	public void notifyEnd(final Node best, final int iterations, final long startT) {
		if (this.listener != null) {
			final double seconds = (System.currentTimeMillis() - startT) / 1000d;
			this.listener.endWork("Selected move " + (best == null ? "none" : this.dom.actionDescription(best.n())) + ", "
					+ Definitions.nodp.format(seconds > 0 ? iterations / seconds : 0) + "its/s");
		}
	}
}
