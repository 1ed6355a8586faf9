/*
 * Empty public class with no members, state or behavior.
 */
package com.ximalaya.kidknowledge;

public class FeatureMarker {
}
