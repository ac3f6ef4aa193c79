package com.garrazo.quickserve.notifications;

/**
 * The body posted to the messaging send endpoint: the payload and the receiving device's token.
 */
public class Sender {
    public Data data;
    public String to;

    public Sender(Data data, String to) {
        this.data = data;
        this.to = to;
    }
}
