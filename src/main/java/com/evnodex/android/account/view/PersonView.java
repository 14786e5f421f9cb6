/*
 * Renders one person through the HTML layout base class, giving it the person's event strings,
 * image and a JSON context built from the person. The constructor stores the person before calling
 * load(), and the three overrides read it back through getPerson().
 */
package com.evnodex.android.account.view;

import android.content.Context;

import com.pelmerix.models.Person;
import com.pelmerix.models.PersonEvents;
import com.pelmerix.models.Style;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evnodex.android.account.ws.AssetService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonView extends HtmlLayoutView {

    static final String PERSON = "person";

    private Person person;

    public PersonView(Context context, AssetService assetService, Style style, Person person) {
        // The person's own style is read here, before setPerson runs, so a null person fails at
        // this call.
        super(context, assetService, style, person.getStyle(), PERSON);
        setPerson(person);
        load();
    }

    @Override
    protected List<String> jsonAssets() {
        // Collects every event string of every PersonEvents entry in order, keeping duplicates; a
        // null events list yields an empty list.
        List<String> assets = new ArrayList<String>();
        if (getPerson().getEvents() != null) {
            for (PersonEvents personEvents : getPerson().getEvents()) {
                for (String event : personEvents.getEvents()) {
                    assets.add(event);
                }
            }
            return assets;
        }
        else {
            return assets;
        }
    }

    @Override
    protected List<String> imageAssets() {
        return getPerson().getImage() != null ? Collections.singletonList(getPerson().getImage()) :
                Collections.<String>emptyList();
    }

    @Override
    protected JsonObject context() {
        JsonObject jsonObject = new JsonObject();
        Gson gson = new Gson();
        // Gson serialises the whole person into one tree stored under the key "person".
        jsonObject.add(PERSON, gson.toJsonTree(getPerson()));
        return jsonObject;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }
}
