/*
 * The Person class given to the superclass constructor sets the type that setObject receives; each
 * call logs the title and swaps in a new PersonView.
 */
package com.evnodex.android.account;

import android.util.Log;

import com.pelmerix.models.Person;
import com.evnodex.android.account.view.PersonView;

public class PersonActivity extends AssetActivity<Person> {

    private static final String TAG = "PersonActivity";

    public PersonActivity() {
        super(Person.class);
    }

    /**
     * Replaces the whole content view each time a person arrives.
     */
    @Override
    public void setObject(Person object) {
        // object must be non-null, since getTitle is called on it before the view is built.
        Log.i(TAG, "Loaded person: " + object.getTitle());
        PersonView view = new PersonView(this, getAssetService(), getBaseStyle(), object);
        setContentView(view);
    }
}
