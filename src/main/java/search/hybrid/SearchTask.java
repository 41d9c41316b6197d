package search.hybrid;

import aiai.core.domain.Domain;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import search.Search;
import search.WorkerListener;
import search.book.Book;

/**
 *
 * Search instance is not constructed within the
 * parallel thread directly (to minimise the time spent
 * within the parallel thread) - it is constructed by
 * the hybrid instance and passed to its constructor.
 */
public class SearchTask implements Callable<String>
{

    public final Search s;
    public final CountDownLatch countdown;
    public final WorkerListener toNotify;
    public final Domain domain;
    public final Book endings;
    
    public SearchTask(Search s, WorkerListener listener, CountDownLatch latch,Domain domain,Book endings)
    {
        this.s = s;
        this.countdown = latch;
        this.toNotify = listener;
        this.domain=domain;
        this.endings=endings;
    }

    /**
     * Runs one search on the worker thread and returns its recommended action, or null if anything
     * is thrown.
     */
    @Override
    public String call() {
        try 
        {
            // The thread name stays set after the task ends, so a pooled thread keeps the last
            // search's name.
            Thread.currentThread().setName("Hybrid/"+s.toString());
            return s.search(this.toNotify,domain,this.endings);
        } catch (Throwable t) // can catch ANY exception (or error) here to prevent future blockage
        {
            t.printStackTrace();
            return null;
        } finally
        {
            // countDown runs in finally so latch waiters are released even when the search fails.
            // Without it await would never return.
            this.countdown.countDown();
        }
    }

}
