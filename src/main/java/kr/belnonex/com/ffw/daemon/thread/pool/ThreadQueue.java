package kr.belnonex.com.ffw.daemon.thread.pool;

import java.util.LinkedList;

/**
 * FIFO of work for the pooled threads. It synchronizes on itself, the monitor PoolManager also
 * guards its counters with.
 */
public class ThreadQueue {
    private LinkedList queue = new LinkedList();
    private boolean closed = false;

    public synchronized void enqueue(Runnable work) {
        queue.addLast(work);
        notify();
    }

    /**
     * Waits while the queue is empty; once closed it throws, so idle threads end.
     */
    public synchronized Runnable dequeue() throws AleadyClosedException, InterruptedException {
        while (queue.isEmpty() && !closed) {
            wait();
        }
        if (closed)
            throw new AleadyClosedException();
        return (Runnable) queue.removeFirst();
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }
}
