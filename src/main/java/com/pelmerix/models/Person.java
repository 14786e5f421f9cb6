/*
 * A styled person: title, image and a list of PersonEvents, each holding event strings.
 * PersonActivity logs the title and hands the whole object to PersonView.
 */
package com.pelmerix.models;

import java.util.List;

public class Person extends Styled {
    private String title;
    private String image;
    private List<PersonEvents> events;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<PersonEvents> getEvents() {
        return events;
    }

    public void setEvents(List<PersonEvents> events) {
        this.events = events;
    }
}
