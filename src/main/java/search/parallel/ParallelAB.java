package search.parallel;

import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import search.AlphaBeta;

/**
 * AlphaBeta with the root's moves split among threads, one per core. Each move is searched to the
 * same depth with the full window by a copy of this search; the best value wins.
 */
@ClassDescription(desc = "Parallel alpha-beta")
public class ParallelAB extends AlphaBeta implements Cloneable
	{
	@Override
	protected int pass(final MinimaxGame d) throws Exception
		{
		final ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
		try
			{
			final int[] order = order(d, 0);
			final List<ParallelAB> workers = new ArrayList<>();
			final List<MinimaxGame> states = new ArrayList<>();
			final List<Future<Integer>> scores = new ArrayList<>();
			for (final int move : order)
				{
				final MinimaxGame next = d.deepCopy();
				next.applyNthAction(move);
				// Each worker counts its own iterations and horizon, so the threads share no state.
				final ParallelAB worker = (ParallelAB) clone();
				worker.iterations = 0;
				worker.horizon = false;
				workers.add(worker);
				states.add(next);
				scores.add(pool.submit(() -> worker.moveValue(d, next, 1, MIN_VAL, MAX_VAL)));
				}
			int v = MIN_VAL;
			for (int i = 0; i < order.length; i++)
				{
				final int score = scores.get(i).get();
				final ParallelAB worker = workers.get(i);
				iterations += worker.iterations;
				horizon |= worker.horizon;
				record(order[i], states.get(i).numActions(), score, worker.iterations, MIN_VAL, MAX_VAL);
				if (score > v)
					{
					v = score;
					best = order[i];
					}
				}
			return v;
			}
		catch (final ExecutionException e)
			{
			// A worker's timeout ends the pass.
			throw (Exception) e.getCause();
			}
		finally
			{
			pool.shutdownNow();
			}
		}
	}
