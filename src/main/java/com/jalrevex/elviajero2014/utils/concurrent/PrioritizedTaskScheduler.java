package com.jalrevex.elviajero2014.utils.concurrent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.Executor;

/**
 * Runs at most maxRunning tasks at a time on the executor, the highest priority first. With
 * preemption ALLOWED, a task scheduled while all slots are busy interrupts the lowest running task
 * of lower priority; that task goes back to the queue and runs again later.
 */
public class PrioritizedTaskScheduler<P extends Comparable> {

	public enum PreemptionOptions { ALLOWED, NOT_ALLOWED }

	/**
	 * A unit of work. run() should end with an InterruptedException when its thread is interrupted.
	 */
	public static abstract class Task<P> {
		private final P _priority;
		private volatile Thread _thread = null;
		private volatile boolean _preempted = false;
		private volatile boolean _cancelled = false;

		protected Task(P priority) {
			_priority = priority;
		}

		public P getPriority() {
			return _priority;
		}

		protected abstract void run() throws InterruptedException;
	}

	private final Executor _executor;
	private final int _maxRunning;
	private final PreemptionOptions _preemptionOptions;
	/**
	 * Reversed, so the highest priority sorts first and poll() returns it. Under this order a
	 * higher priority compares as smaller.
	 */
	private final PriorityQueue<Task<P>> _queue = new PriorityQueue<Task<P>>(11, Collections.reverseOrder(new java.util.Comparator<Task<P>>() {
		@SuppressWarnings("unchecked")
		@Override
		public int compare(Task<P> left, Task<P> right) {
			return left.getPriority().compareTo(right.getPriority());
		}
	}));
	private final List<Task<P>> _running = new ArrayList<Task<P>>();

	public PrioritizedTaskScheduler(Executor executor, int maxRunning, PreemptionOptions preemptionOptions) {
		_executor = executor;
		_maxRunning = maxRunning;
		_preemptionOptions = preemptionOptions;
	}

	public synchronized void schedule(Task<P> task) {
		_queue.add(task);

		// The new task is queued first; when a slot frees, it competes with every other queued
		// task.
		if (_running.size() >= _maxRunning && _preemptionOptions == PreemptionOptions.ALLOWED) {
			Task<P> lowest = null;
			for (Task<P> running : _running) {
				// A larger compare means a lower priority. A task already preempted is not chosen
				// a second time.
				if (!running._preempted && (lowest == null || _queue.comparator().compare(running, lowest) > 0)) {
					lowest = running;
				}
			}
			// Only a strictly higher priority preempts; equal priorities never interrupt.
			if (lowest != null && _queue.comparator().compare(task, lowest) < 0) {
				lowest._preempted = true;
				interrupt(lowest);
			}
		}

		// A preempted task keeps its slot until its thread ends, so the new task waits in the
		// queue until runTask frees that slot.
		startNext();
	}

	/**
	 * Drops a queued task, or interrupts a running one, which is then not run again.
	 */
	public synchronized void cancel(Task<P> task) {
		// A running task is not in the queue, so a failed remove plus membership in _running means
		// it is running.
		if (!_queue.remove(task) && _running.contains(task)) {
			task._cancelled = true;
			interrupt(task);
		}
	}

	private void interrupt(Task<P> task) {
		Thread thread = task._thread;
		if (thread != null) {
			// A null thread means the task has not started on the executor yet; runTask then sees
			// the flag and skips run().
			thread.interrupt();
		}
	}

	private synchronized void startNext() {
		while (_running.size() < _maxRunning && !_queue.isEmpty()) {
			final Task<P> task = _queue.poll();
			// Counted in _running before execute, so the slot is taken even before the thread
			// starts.
			_running.add(task);
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					runTask(task);
				}
			});
		}
	}

	private void runTask(Task<P> task) {
		boolean completed = false;
		// Set before the flags are checked, so an interrupt that comes after the check reaches
		// this thread.
		task._thread = Thread.currentThread();
		try {
			// A task preempted or cancelled before it got a thread is not run.
			if (!task._preempted && !task._cancelled) {
				task.run();
				completed = true;
			}
		} catch (InterruptedException e) {
			// Preempted or cancelled; settled below.
		} finally {
			task._thread = null;
			// Clears the interrupt so it does not reach the next task on the executor's thread.
			Thread.interrupted();
			synchronized (this) {
				_running.remove(task);
				// Only an unfinished task is re-queued. One preempted after run() returned counts
				// as done, and a cancelled one is dropped.
				if (!completed && task._preempted && !task._cancelled) {
					task._preempted = false;
					_queue.add(task);
				}
				startNext();
			}
		}
	}
}
