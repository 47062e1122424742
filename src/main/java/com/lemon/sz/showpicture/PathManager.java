/*
 * Builds file locations for cropped photos in a "text/crop" folder under Statics.getSDPath(),
 * creating the folder when needed.
 */
package com.lemon.sz.showpicture;

import com.lemon.sz.util.Statics;

import java.io.File;

public class PathManager {
    public static File getCropPhotoPath(){
        // Named by the current milliseconds plus ".jpeg".
        File photoFile=new File(getCropPhotoDir().getAbsolutePath()+"/"+System.currentTimeMillis()+".jpeg");
        return photoFile;
    }
    public static File getCropPhotoDir(){
        String path=Statics.getSDPath()+"/text/crop/";
        File file=new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
        return file;
    }
}
