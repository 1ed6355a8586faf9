/*
 * Marker type whose instances map to the no-subscription row binder.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

class NoSubscribeItem {
}
