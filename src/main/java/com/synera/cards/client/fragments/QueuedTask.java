package com.synera.cards.client.fragments;

import android.os.Bundle;

import com.synera.cards.client.tasks.BaseApiTask;

/**
 * One execute call deferred while TaskFragment is busy, kept in its pending stack.
 */
class QueuedTask {
    Bundle args;
    BaseApiTask task;

    QueuedTask(TaskFragment owner) {
    }
}
