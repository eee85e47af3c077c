/*
 * Holds one set of outdoor readings together with a ModelDataObject from the shared library. Every
 * field is a plain mutable value with a getter and a setter, and nothing is validated or derived.
 */
package com.braravio.windmeter.model;

import com.braravio.library.data.ModelDataObject;

public class WeatherLoadedModel {

    private double outdoorAirTemp;
    private double outdoorRH;
    private double outdoorPressure;
    private double outdoorDewPoint;
    private ModelDataObject modelDataObject;

    /**
     * All four doubles share one type, so passing temperature, RH, pressure and dew point out of
     * this order still compiles but mislabels them. The model object is stored without a check, so
     * it can be null.
     */
    public WeatherLoadedModel(double outdoorAirTemp, double outdoorRH, double outdoorPressure, double outdoorDewPoint, ModelDataObject modelDataObject) {
        this.outdoorAirTemp = outdoorAirTemp;
        this.outdoorRH = outdoorRH;
        this.outdoorPressure = outdoorPressure;
        this.outdoorDewPoint = outdoorDewPoint;
        this.modelDataObject = modelDataObject;
    }

    public double getOutdoorAirTemp() {
        return outdoorAirTemp;
    }

    public void setOutdoorAirTemp(double outdoorAirTemp) {
        this.outdoorAirTemp = outdoorAirTemp;
    }

    public double getOutdoorRH() {
        return outdoorRH;
    }

    public void setOutdoorRH(double outdoorRH) {
        this.outdoorRH = outdoorRH;
    }

    public double getOutdoorPressure() {
        return outdoorPressure;
    }

    public void setOutdoorPressure(double outdoorPressure) {
        this.outdoorPressure = outdoorPressure;
    }

    public double getOutdoorDewPoint() {
        return outdoorDewPoint;
    }

    public void setOutdoorDewPoint(double outdoorDewPoint) {
        this.outdoorDewPoint = outdoorDewPoint;
    }

    public ModelDataObject getModelDataObject() {
        return modelDataObject;
    }

    public void setModelDataObject(ModelDataObject modelDataObject) {
        this.modelDataObject = modelDataObject;
    }
}
