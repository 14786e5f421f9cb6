package com.pelmerix.models;

/**
 * One segment: an Item whose title, type, content and style make a tab.
 */
public class SegmentedItem extends Item {
}
