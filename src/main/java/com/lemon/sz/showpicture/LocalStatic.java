/*
 * Holds static state shared across screens: a path string and the current list of photo tags.
 */
package com.lemon.sz.showpicture;

import java.util.ArrayList;
import java.util.List;

public class LocalStatic {

    public static String path;
    public static ArrayList<TagInfoModel> tagInfoModels = new ArrayList<TagInfoModel>();

    public static void addTagInfos(List<TagInfoModel> infoModels){
        tagInfoModels.clear();
        tagInfoModels.addAll(infoModels);
    }

}
