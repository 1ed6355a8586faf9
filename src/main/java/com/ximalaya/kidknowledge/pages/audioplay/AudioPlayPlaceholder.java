package com.ximalaya.kidknowledge.pages.audioplay;

/**
 * 占位
 */
public class AudioPlayPlaceholder {
}
