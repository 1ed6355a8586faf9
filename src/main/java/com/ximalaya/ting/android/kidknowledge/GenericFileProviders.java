/*
 * Adds nothing to FileProvider; it is a distinct provider class with all behaviour inherited.
 */
package com.ximalaya.ting.android.kidknowledge;

import androidx.core.content.FileProvider;

public class GenericFileProviders extends FileProvider {
}
