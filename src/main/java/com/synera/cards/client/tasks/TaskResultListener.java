package com.synera.cards.client.tasks;

/**
 * Declares no methods, so it serves only to mark a type.
 */
public interface TaskResultListener {
}
