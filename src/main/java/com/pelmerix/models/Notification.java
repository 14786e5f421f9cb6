package com.pelmerix.models;

/**
 * One notification; the app only counts them.
 */
public class Notification {
}
