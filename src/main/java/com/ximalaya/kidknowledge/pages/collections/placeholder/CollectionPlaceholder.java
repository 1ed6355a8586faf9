/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.ximalaya.kidknowledge.pages.collections.placeholder;

public class CollectionPlaceholder {
}
