package com.garrazo.quickserve.notifications;

/**
 * The send endpoint's answer; success is 1 when the message was accepted.
 */
public class Response {
    public int success;
}
