/*
 * Lazily builds two shared thread pools, each created once on first request. Creation uses
 * double-checked locking on ExecutorFactory.class, and the volatile fields make the finished pool
 * visible to other threads. getExecutor returns a fixed pool of twice the processor count.
 * getExecutorService returns a ThreadPoolExecutor sized from sixteen times the processor count.
 */
package com.obbedex.housekeeping.webbase.api.factory;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactory {
    public static volatile ExecutorService exService =null;
    private static volatile ExecutorService _exService2 =null;

    public static Executor getExecutor(){
        if (exService==null) {
            synchronized (ExecutorFactory.class) {
                if (exService==null) {
                    Runtime r = Runtime.getRuntime();
                    int nrOfProcessors = r.availableProcessors();
                    // With 4 processors this gives a pool of 8 threads.
                    exService = Executors.newFixedThreadPool(nrOfProcessors*2);
                }
            }
        }
        return exService;
    }

    public static ExecutorService getExecutorService(){
        if (_exService2==null) {
            synchronized (ExecutorFactory.class) {
                if (_exService2==null) {
                    Runtime r = Runtime.getRuntime();

                    int nrOfProcessors = r.availableProcessors();
                    // With 4 processors this gives 64 core threads and a maximum of 128; idle
                    // threads above the core size are released after 10 minutes.
                    nrOfProcessors=nrOfProcessors*16;
                    ExecutorService executor = new ThreadPoolExecutor(nrOfProcessors,
                        nrOfProcessors*2, /*maximumPoolSize*/
                        10L, TimeUnit.MINUTES, /*keepAliveTime,  TimeUnit keepAliveTimeUnit*/
                        new LinkedBlockingQueue()/*BlockingQueue workQueue*/);
                    _exService2=executor;
                }
            }
        }
        return _exService2;
    }
}
