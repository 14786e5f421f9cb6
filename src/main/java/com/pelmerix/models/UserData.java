package com.pelmerix.models;

import java.util.LinkedHashMap;

/**
 * The user's record as the server sends it, every field kept, so that it reaches the pages whole.
 */
public class UserData extends LinkedHashMap<String, Object> {
}
