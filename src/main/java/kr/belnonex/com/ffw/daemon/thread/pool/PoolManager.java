package kr.belnonex.com.ffw.daemon.thread.pool;

import org.apache.log4j.Logger;

/**
 * <code>PoolManager</code>는 쓰레드 풀을 관리하기 위한 클래스로서, 아래의 특징을 갖는다.
 * 
 * <ul>
 *   <li>작업 대기 쓰레드 풀를 최소-최대의 범위에서 유지</li> 
 *   <li>등록된 작업이 Queue에 적재되는 방식으로 쓰레드 풀 검색 알고리즘 구현</li>
 *   <li>몇개의 쓰레드가 작업중인지, 현재 유지, 관리되고 있는 쓰레드의 수를 나타내는 정보제공</li>
 *   <li>어플리케이션 종료시 모든 쓰레드를 안전하게 종료시키는 메소드 제공</li>
 * </ul>
 * 
 */
public class PoolManager extends ThreadGroup {
    private static Logger logger = Logger.getLogger(PoolManager.class);

    /**
     * 최대 쓰레드 풀의 기본값
     */
    public static final int DEAFULT_MAX_THREAD_COUNT = 100;
    /**
     * 최소 쓰레드 풀의 기본값
     */
    public static final int DEAFULT_MIN_THREAD_COUNT = 10;
    /**
     * 쓰레드 풀 초기값의 기본값
     */
    public static final int DEFAULT_INITIAL_THREAD_COUNT = 10;
    /**
     * Idle 쓰레드 최대 허용 개수의 기본값
     */
    public static final int DEFAULT_ALLOWED_IDLE_COUNT = 50;

    /**
     * {@link ThreadQueue}를 이용해서 쓰레드 풀을 관리하는 부분이다.<br/>
     * {@link #execute(Runnable work)} 메소드를 통해 등록된 작업들은 모두 이 객체의 Queue에 적재된다.
     */
    private ThreadQueue pool = new ThreadQueue();
    private int minThreadCount;
    private int maxThreadCount;
    private int createdThreadCount = 0;
    private int workThreadCount = 0;
    private int idleThreadCount = 0;
    private int allowedIdleCount = 0;
    private boolean closed = false;
    private static int groupId = 0;
    private static int threadId = 0; 
    
    /**
     * 작업:쓰레드 풀에 대한 기본 생성자로 모든 설정값에 대한 정의가 필요하다.
     * 
     * @param initThreadCount 쓰레드 풀 초기값
     * @param maxThreadCount 쓰레드 풀 최대 허용범위
     * @param minThreadCount 쓰레드 풀 최소 유지범위
     * @param allowedIdleCount idle 쓰레드 최대 허용개수
     */
    public PoolManager(int initThreadCount, int maxThreadCount,
            int minThreadCount, int allowedIdleCount) {
        // Each pool gets a numbered group name from a static counter, so the second pool created
        // ends with "1".
        super(PoolManager.class.getName() + Integer.toString(groupId++));
        // Arguments are normalized: negative min becomes 0, init is raised to min, a max below min
        // or init means no limit, and a negative idle limit becomes 50. For example (5, 3, 8)
        // gives init 8 and max Integer.MAX_VALUE.
        if (minThreadCount < 0)
            minThreadCount = 0;
        if (initThreadCount < minThreadCount) {
            initThreadCount = minThreadCount;
        }
        if (maxThreadCount < minThreadCount || maxThreadCount < initThreadCount) {
            maxThreadCount = Integer.MAX_VALUE;
        }
        if (allowedIdleCount < 0) {
            allowedIdleCount = DEFAULT_ALLOWED_IDLE_COUNT;
        }

        this.minThreadCount = minThreadCount;
        this.maxThreadCount = maxThreadCount;
        // All initial threads are counted as idle before they start.
        this.createdThreadCount = initThreadCount;
        this.idleThreadCount = initThreadCount;
        this.allowedIdleCount = allowedIdleCount;
        for (int i = 0; i < createdThreadCount; i++) {
            new PooledThread().start();
        }
    }

    /**
     * 작업:쓰레드 풀에 대한 간소화된 생성자로 idle 쓰레드 최대 허용개수는 기본값을 사용한다.
     * 
     * @param initThreadCount 쓰레드 풀 초기값
     * @param maxThreadCount 쓰레드 풀 최대 허용범위
     * @param minThreadCount 쓰레드 풀 최소 유지범위
     */
    public PoolManager(int initThreadCount, int maxThreadCount, int minThreadCount) {
        this(initThreadCount, maxThreadCount, minThreadCount, DEFAULT_ALLOWED_IDLE_COUNT);
    }

    /**
     * 쓰레드 풀에 작업을 등록하는 메소드로 이 메소드의 파라미터는 상속된 클래스의<br/>
     * run() 메소드를 포함한 {@link Runnable} 인터페이스이어야 한다.
     * 
     * @param work 쓰레드 풀에서 실행될 작업
     * @throws AleadyClosedException 이 메소드는 close() 메소드가 이미 실행된 객체에도 <br/>
     * 작업내용이 등록될 수 있으므로, 이 경우에 대한 에러처리
     */
    public synchronized void execute(Runnable work) throws AleadyClosedException {
        if (closed)
            throw new AleadyClosedException();
        // A thread is added only when none is idle and the maximum allows it; otherwise the work
        // waits in the queue.
        increasePooledThread();
        pool.enqueue(work);
    }

    public synchronized void close() throws AleadyClosedException {
        if (closed)
            throw new AleadyClosedException();
        closed = true;
        pool.close();
    }

    private void increasePooledThread() {
        // Counters are guarded by the queue's monitor; execute takes this pool's monitor first,
        // then the queue's.
        synchronized (pool) {
            if (idleThreadCount == 0 && createdThreadCount < maxThreadCount) {
                new PooledThread().start();
                createdThreadCount++;
                idleThreadCount++;
            }
        }
    }

    private void beginRun() {
        synchronized (pool) {
            workThreadCount++;
            idleThreadCount--;
        }
    }

    /**
     * After a job, the thread counts as idle again; it returns true to retire itself only when
     * idle threads exceed allowedIdleCount and more than minThreadCount threads exist.
     */
    private boolean terminate() {
        synchronized (pool) {
            workThreadCount--;
            idleThreadCount++;
            if (idleThreadCount > allowedIdleCount
                    && createdThreadCount > minThreadCount) {
                createdThreadCount--;
                idleThreadCount--;
                return true;
            }
            return false;
        }
    }

    /**
     * Each pooled thread checks closed, takes the next job from the queue, counts itself as
     * working, runs the job, then decides whether to retire.
     */
    private class PooledThread extends Thread {
        public PooledThread() {
            super(PoolManager.this, "PooledThread #" + (threadId++));
        }

        public void run() {
            Runnable work;
            try {
                for (;;) {
                    if (closed)
                        return;
                    work = pool.dequeue();
                    beginRun();
                    // A job that throws ends only itself; this thread and its counts go on.
                    try {
                        work.run();
                    } catch (RuntimeException e) {
                        logger.error("", e);
                    }
                    if (terminate())
                        return;
                }
            } catch (AleadyClosedException aleadyClosedException) {
            } catch (InterruptedException interruptedException) {
            }
        }
    }

    /**
     * Counters are read under the queue's monitor, so all three come from one consistent moment.
     */
    public String getStatus() {
        synchronized (pool) {
            String status = "Total Thread=" + createdThreadCount;
            status += ", Idle Thread=" + idleThreadCount;
            status += ", Work Thread=" + workThreadCount;
            return status;
        }
    }
    
    public void printStatus() {
        synchronized (pool) {
            logger.info("Total Thread=" + createdThreadCount);
            logger.info("Idle  Thread=" + idleThreadCount);
            logger.info("Work  Thread=" + workThreadCount);
        }
    }
}
