/*
 * Plain holder for a task outcome: success flag, total, message and payload.
 */
package com.synera.cards.client.models;

public class TaskResult {
    public int total;
    public String message;
    public Object payload;
    public boolean success;
}
