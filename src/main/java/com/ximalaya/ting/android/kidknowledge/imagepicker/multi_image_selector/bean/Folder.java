package com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A directory of pictures: its name, path, cover (the newest picture) and the pictures in it.
 */
public class Folder {
    public String name;
    public String path;
    public ImageFile cover;
    public List<ImageFile> images = new ArrayList<>();

    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
