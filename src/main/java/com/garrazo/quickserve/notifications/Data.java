package com.garrazo.quickserve.notifications;

/**
 * The data payload of a notification: who sends it, its text, who receives it, its type and icon.
 */
public class Data {
    private String user, body, title, receiver, type;
    private int icon;

    public Data(String user, String body, String title, String receiver, String type, int icon) {
        this.user = user;
        this.body = body;
        this.title = title;
        this.receiver = receiver;
        this.type = type;
        this.icon = icon;
    }
}
