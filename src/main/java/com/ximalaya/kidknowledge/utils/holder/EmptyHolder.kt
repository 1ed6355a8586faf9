/*
 * Declares an empty class with no members or behavior.
 */
package com.ximalaya.kidknowledge.utils.holder

class EmptyHolder
