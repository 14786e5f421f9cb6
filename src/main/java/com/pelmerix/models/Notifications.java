/*
 * Contract for models that expose a list of notification strings.
 */
package com.pelmerix.models;

import java.util.List;

public interface Notifications {
    List<String> getNotifications();
}
