/*
 * Data model for one radio station, filled by Simple XML from a station element's attributes and
 * passed between Android components as a Parcelable. Parceling writes the fourteen string fields
 * in a fixed order, and the private Parcel constructor reads them back in that same order, so the
 * two lists must change together.
 */
package com.quavilix.radiosapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavilix.radiosapp.base.NavigationDrawerItem;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "station")
public class Station implements Parcelable, NavigationDrawerItem {

    @Attribute(name = "id")
    private String id;

    @Attribute(name = "name")
    private String name;

    @Attribute(name = "dial")
    private String dial;

    @Attribute(name = "type")
    private String type;

    @Attribute(name = "image")
    private String image;

    @Attribute(name = "status")
    private String status;

    @Attribute(name = "cc")
    private String cc;

    @Attribute(name = "cn")
    private String cn;

    @Attribute(name = "rn")
    private String rn;

    @Attribute(name = "streaming1URL")
    private String streaming1URL;

    @Attribute(name = "streaming1Type")
    private String streaming1Type;

    @Attribute(name = "streaming2URL")
    private String streaming2URL;

    @Attribute(name = "streaming2Type")
    private String streaming2Type;

    @Attribute(name = "lastUpdate")
    private String lastUpdate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDial() {
        return dial;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getStatus() {
        return status;
    }

    public String getCc() {
        return cc;
    }

    public String getCn() {
        return cn;
    }

    public String getRn() {
        return rn;
    }

    public String getStreaming1URL() {
        return streaming1URL;
    }

    public String getStreaming1Type() {
        return streaming1Type;
    }

    public String getStreaming2URL() {
        return streaming2URL;
    }

    public String getStreaming2Type() {
        return streaming2Type;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only id, name and rn have setters; every other field is set by the XML parser, by Gson or by
     * the Parcel constructor.
     */
    public void setRn(String rn){
        this.rn = rn;
    }

    /**
     * Returns the name, so adapters that display items through toString show the station name.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the same drawer type code as NavigationDrawerSimpleItem.
     */
    @Override
    public int getNavDrawerType() {
        return 1;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Station objects and arrays
     * from a Parcel.
     */
    public static final Creator<Station> CREATOR = new Creator<Station>() {

        @Override
        public Station createFromParcel(Parcel source) {
            return new Station(source);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null fields are written too. The order here must match Station(Parcel), because adding a
     * field on one side only would shift every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(dial);
        dest.writeString(type);
        dest.writeString(image);
        dest.writeString(status);
        dest.writeString(cc);
        dest.writeString(cn);
        dest.writeString(rn);
        dest.writeString(streaming1URL);
        dest.writeString(streaming1Type);
        dest.writeString(streaming2URL);
        dest.writeString(streaming2Type);
        dest.writeString(lastUpdate);
    }

    /**
     * Gson also builds cached stations through this public no-arg constructor before setting their
     * fields reflectively.
     */
    public Station() {
        // Constructor for Simple Framework
    }

    /**
     * Private so that unparceling goes through CREATOR.
     */
    private Station(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.dial = in.readString();
        this.type = in.readString();
        this.image = in.readString();
        this.status = in.readString();
        this.cc = in.readString();
        this.cn = in.readString();
        this.rn = in.readString();
        this.streaming1URL = in.readString();
        this.streaming1Type = in.readString();
        this.streaming2URL = in.readString();
        this.streaming2Type = in.readString();
        this.lastUpdate = in.readString();
    }


}
