/*
 * Wraps one list of event strings; a Person keeps a list of these.
 */
package com.pelmerix.models;

import java.util.List;

public class PersonEvents {
    private List<String> events;

    public List<String> getEvents() {
        return events;
    }

    public void setEvents(List<String> events) {
        this.events = events;
    }
}
