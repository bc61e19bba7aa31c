package com.dortabex.diyhomeprojectideas;

/**
 * One image of the "items" asset folder, known by its file name.
 */
public class AssetItem {

    /**
     * Null until setName is called; ItemAdapter appends it unchanged to the asset folder path.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
