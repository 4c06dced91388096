/*
 * Holds one selected photo, identified by a media key string.
 */
package com.ralderex.renrencupid.data;

public interface IPhotoHolder {
    public String getSelectedPhoto();
    public void selectPhoto(String mediaKey);
}
