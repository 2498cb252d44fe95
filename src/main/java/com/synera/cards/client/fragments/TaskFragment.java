/*
 * Runs one BaseApiTask at a time inside a retained fragment, so the task outlives activity
 * recreation. Calls that arrive while a task runs are queued, and finishTask starts the next
 * queued call. The task reports to the host's TaskCallback, which onAttach reattaches and onDetach
 * clears. When the queue is empty, finishTask tells the listener it is waiting.
 */
package com.synera.cards.client.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.synera.cards.client.tasks.BaseApiTask;
import com.synera.cards.client.tasks.TaskCallback;

import java.util.Stack;

public class TaskFragment extends Fragment {
    protected boolean running = false;
    protected BaseApiTask task;
    protected TaskCallback listener;
    /**
     * A Stack, so queued calls run last in, first out: queue A, then B, and B starts before A.
     */
    protected Stack pending = new Stack();

    public void execute(Bundle intent, BaseApiTask task) {
        if (!running) {
            this.task = task;
            this.task.setFragment(this);
            running = true;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle[]{intent});
                } else {
                    this.task.execute(new Bundle[]{intent});
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                finishTask();
            }
        } else {
            QueuedTask queued = new QueuedTask(this);
            queued.args = intent;
            queued.task = task;
            pending.push(queued);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement TaskCallback or this cast throws; a running task is re-pointed
        // at the new host.
        listener = (TaskCallback) activity;
        if (task != null) {
            task.attachListener(listener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        running = false;
    }


    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
        if (task != null) {
            task.detachListener();
        }
    }


    public void finishTask() {
        running = false;
        task = null;
        synchronized (pending) {
            if (!pending.isEmpty()) {
                QueuedTask queued = (QueuedTask) pending.pop();
                execute(queued.args, queued.task);
            } else if (listener != null) {
                listener.onWaiting();
            }
        }
    }
}
