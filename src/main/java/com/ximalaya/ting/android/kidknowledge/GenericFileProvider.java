/*
 * Reuses FileProvider's behaviour unchanged under an app-specific class name.
 */
package com.ximalaya.ting.android.kidknowledge;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
