/*
 * Pairs a display title with an integer selection constant so the pair can travel through Android
 * Parcels. writeToParcel writes the title and then the int, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.braravio.windmeter.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Method;

public class ItemSelect implements Parcelable {
    private String title;
    private int constantValue;
    Method method;

    public ItemSelect(String title, int constantValue) {
        this.title = title;
        this.constantValue = constantValue;
    }
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<ItemSelect>() {

        @Override
        public ItemSelect createFromParcel(Parcel parcel) {
            return new ItemSelect(parcel);
        }

        @Override
        public ItemSelect[] newArray(int i) {
            return new ItemSelect[i];
        }
    };

    public ItemSelect(Parcel parcel) {
        title = parcel.readString();
        constantValue = parcel.readInt();
    }

    public String getTitle() {
        return title;
    }

    public int getConstantValue() {
        return constantValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order must match the reads in the Parcel constructor, or the values come back
        // misread.
        parcel.writeString(title);
        parcel.writeInt(constantValue);
    }
}
