/*
 * Stand-in for the weather-data library com.braravio.library (outside code that no registry
 * serves): only the members the app calls.
 */
package com.braravio.library.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One weather model's runs for a place.
 */
public class ModelData {
    @SerializedName("model_data")
    private List<ModelDataObject> modelData;

    public List<ModelDataObject> getModelData() {
        return modelData;
    }
}
