/*
 * Wraps one list of people strings; an Event keeps a list of these.
 */
package com.pelmerix.models;

import java.util.List;

public class EventPeople {
    private List<String> people;

    public List<String> getPeople() {
        return people;
    }

    public void setPeople(List<String> people) {
        this.people = people;
    }
}
