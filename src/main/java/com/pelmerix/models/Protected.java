/*
 * Contract for models that report an associated login as a string.
 */
package com.pelmerix.models;

public interface Protected {
    String getLogin();
}
