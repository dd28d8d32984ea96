/*
 * Holds the owner's local id, name, phone number, server id and the typed code, and moves between
 * activities as a Parcelable. writeToParcel and the private Parcel constructor must handle the
 * five fields in the same order, and CREATOR connects the two so Android can rebuild the object on
 * the receiving side.
 */
package com.garrovik.TO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The shop owner signed up by phone. Parcelable, as it travels to OtpActivity; the otp field
 * carries the code typed there to the sync server.
 */
public class OwnerTO implements Parcelable {

    private Integer id;
    private String name;
    private String phNo;
    private Integer serverID;
    private String otp;

    public OwnerTO() {
    }

    /**
     * Reads in exactly the order writeToParcel writes (id, name, phNo, serverID, otp); if one side
     * changes order, values land in the wrong fields or the Integer casts fail.
     */
    private OwnerTO(Parcel in) {
        // readValue pairs with writeValue and keeps a null id null, which readInt would not.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        phNo = in.readString();
        serverID = (Integer) in.readValue(Integer.class.getClassLoader());
        otp = in.readString();
    }

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getPhNo() { return phNo; }
    public void setPhNo(String phNo) { this.phNo = phNo; }

    public Integer getServerID() { return serverID; }
    public void setServerID(Integer serverID) { this.serverID = serverID; }

    /**
     * No getter: the code leaves this object only through parceling or serialization.
     */
    public void setOtp(String otp) { this.otp = otp; }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(phNo);
        dest.writeValue(serverID);
        dest.writeString(otp);
    }

    /**
     * Android looks up this static field by name to rebuild parceled instances, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<OwnerTO> CREATOR = new Creator<OwnerTO>() {
        @Override
        public OwnerTO createFromParcel(Parcel in) {
            return new OwnerTO(in);
        }

        @Override
        public OwnerTO[] newArray(int size) {
            return new OwnerTO[size];
        }
    };
}
