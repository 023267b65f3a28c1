package com.britevio.readot;

/**
 * One saved clip of the history table: its row id, its text and its time stamp.
 */
public class HistoryItem {

    private String id;
    private String data;
    private String stamp;

    /**
     * Stores the three values as given, with no checks, so null or empty text reaches the list
     * unchanged.
     */
    public HistoryItem(String id, String data, String stamp) {
        this.id = id;
        this.data = data;
        this.stamp = stamp;
    }

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public String getStamp() {
        return stamp;
    }
}
