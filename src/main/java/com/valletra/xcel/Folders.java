package com.valletra.xcel;

/**
 * Plain holder for one folder row: the folder name, matched against song paths.
 */
public class Folders {

    private String folder;

    public Folders(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }
}
