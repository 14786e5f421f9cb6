/*
 * A styled event: title, description, image, start and end as Joda-Time instants, and the people
 * listed for it in EventPeople groups.
 */
package com.pelmerix.models;

import java.util.List;

import org.joda.time.Instant;

public class Event extends Styled {
    private String title;
    private String description;
    private String image;
    /**
     * An Instant is a point on the timeline with no time zone. Nothing here requires endTime to
     * follow startTime, and either may be null.
     */
    private Instant startTime;
    private Instant endTime;
    /**
     * Each EventPeople holds its own list of strings, so this is a list of lists.
     */
    private List<EventPeople> people;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public void setStartTime(Instant startTime) {
        this.startTime = startTime;
    }

    public Instant getEndTime() {
        return endTime;
    }

    public void setEndTime(Instant endTime) {
        this.endTime = endTime;
    }

    public List<EventPeople> getPeople() {
        return people;
    }

    public void setPeople(List<EventPeople> people) {
        this.people = people;
    }
}
