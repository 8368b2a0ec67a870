/*
 * Runs queued tasks one at a time, in posting order, on the Looper thread that created the queue;
 * each task carries an integer type. The pending list is shared between posting threads and the
 * handler, and all access locks on it. Posting into an empty list starts a drain: scheduleNext
 * either sends the handler a message or registers it as an idle handler, depending on the head
 * task. After each task runs, the handler schedules the next head.
 */
package com.velvotia.android.launcher2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Pair;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * 懒加载,在主线程空闲的时候进行.
 * 
 * 
 */
public class IdleTaskQueue {
	private LinkedList<Pair<Runnable, Integer>> pending = new LinkedList<Pair<Runnable, Integer>>();
	private MessageQueue messageQueue;
	private QueueDrainHandler drainHandler;
	
	public IdleTaskQueue(){
		// The queue and the handler both belong to the constructing thread's Looper, so that
		// thread must have one, and every task runs on it.
		messageQueue = Looper.myQueue();
		drainHandler = new QueueDrainHandler();
	}
	
	public void post(Runnable task){
		postWithType(task, 0);
	}
	
	public void postWithType(Runnable task, int type){
		synchronized(pending){
			pending.add(new Pair<Runnable, Integer>(task, Integer.valueOf(type)));
			
			// A size of 1 means the list was empty and no drain was running; otherwise the running
			// drain reaches this task through scheduleNext.
			if(pending.size() == 1){
				scheduleNext();
			}
		}
	}
	
	public void postIdle(final Runnable task){
		postIdleWithType(task, 0);
	}
	
	public void postIdleWithType(final Runnable task, int type){
		// The wrapper only marks the task so that scheduleNext defers it until the queue is idle.
		postWithType(new IdleRunnable(task), type);
	}
	
	public void removeByType(int type){
		synchronized(pending){
			ListIterator<Pair<Runnable, Integer>> iter = pending.listIterator();
			
			while(iter.hasNext()){
				Pair<Runnable, Integer> p = iter.next();
				if(p.second.intValue() == type){
					iter.remove();
				}
			}
		}
	}
	
	/**
	 * Runs a snapshot of every pending task right away on the caller's thread, idle tasks
	 * included; because the list is cleared first, any callback already scheduled finds it empty
	 * and returns.
	 */
	public void runAll(){
		LinkedList<Pair<Runnable, Integer>> queue = new LinkedList<Pair<Runnable,Integer>>();
		synchronized(pending){
			queue.addAll(pending);
			pending.clear();
		}
		
		for(Pair<Runnable, Integer> p: queue){
			p.first.run();
		}
	}
	
	/*synchronize on "pending"*/
	void scheduleNext(){
		if(pending.size() > 0){
			Pair<Runnable, Integer> p = pending.getFirst();
			Runnable peek = p.first;
			if(peek instanceof IdleRunnable){
				messageQueue.addIdleHandler(drainHandler);
			}else{
				drainHandler.sendEmptyMessage(1);
			}
		}
	}
	
	private class QueueDrainHandler extends Handler implements MessageQueue.IdleHandler{
		@Override
		public void handleMessage(Message msg){
			Runnable r = null;
			synchronized(pending){
				if(pending.size() == 0){
					return;
				}
				
				Pair<Runnable, Integer> p = pending.removeFirst();
				r = p.first;
			}
			
			// Runs outside the lock so other threads can keep posting while the task runs.
			r.run();
			
			synchronized(pending){
				scheduleNext();
			}
		}
		
		@Override
		public boolean queueIdle(){
			handleMessage(null);
			// Returning false unregisters the idle handler after one task; scheduleNext adds it
			// again if the new head is also an idle task.
			return false;
		}
	}
	
	private class IdleRunnable implements Runnable{
		Runnable task;
		
		IdleRunnable(Runnable runnable){
			task = runnable;
		}
		
		@Override
		public void run(){
			task.run();
		}
	}
	
}
