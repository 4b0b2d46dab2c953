/*
 * Lazily creates one shared fixed thread pool, sized at twice the available processors, and hands
 * it out as an Executor.
 */
package com.obbedex.housekeeping.apps.common.factory;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类描述: 获取线程执行器工厂类
 */
public class ExecutorFactory {

    public static volatile ExecutorService exService = null;

    public static java.util.concurrent.Executor getExecutor(){

        // Double-checked locking: volatile makes the pool built inside the lock visible to threads
        // passing the first check, and the second check stops two threads from each building one.
        // For example, 4 processors give 8 threads.
        if(exService==null){
            synchronized (ExecutorFactory.class){
                if(exService==null){
                    Runtime runtime = Runtime.getRuntime();
                    int nrOfProcessors = runtime.availableProcessors();

                    exService = Executors.newFixedThreadPool(nrOfProcessors*2);
                }
            }
        }

        return exService;
    }
}
