/*
 * Holds one file name for a row of the file list, which AllFilesAdapter reads when binding and
 * opening files.
 */
package com.mellabex.pdf.maker.lite.all_files;

public class SingleFileInformation {

    String file_name;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }
}
