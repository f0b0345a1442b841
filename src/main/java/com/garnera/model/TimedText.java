package com.garnera.model;

/**
 * Text paired with a timestamp. Neither can change after construction.
 */
public class TimedText{

    private String text = null;

    private long timestamp;

    public TimedText(final long timestamp, final String text) {
        this.timestamp = timestamp;
        this.text = text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getText() { return text; }

}
