package com.renlenex.app.pojo;

/**
 * One live chat line; isMe tells the member's own lines from the others.
 */
public class ChatMessage {

    private String message;
    private String username;
    private String userId;
    private boolean me;

    public String getMessage() {
        return message;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isMe() {
        return me;
    }
}
