package com.garrovik.TO;

/**
 * The sync server's answer: status "200" on success, and the id it gave.
 */
public class ResponseTO {

    private String status;
    private String id;

    public String getStatus() { return status; }

    public String getId() { return id; }
}
