/*
 * Holds a joining member's name, sex, age and mobile number, all as strings, and lets the object
 * travel through Android Parcels. Equality and hash code both cover all four fields and treat two
 * nulls as equal, so two instances built from the same values act as the same key in a set or map.
 * writeToParcel and the Parcel constructor must keep the same order of name, sex, age, mobile,
 * because a Parcel is read back by position.
 */
package com.bravenia.xiaobai.data;

import android.os.Parcel;
import android.os.Parcelable;

public class JoinUser implements Parcelable {
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JoinUser joinUser = (JoinUser) o;

        // Each field is compared null-safely: two nulls match, while a null against a non-null
        // value does not.
        if (memberName != null ? !memberName.equals(joinUser.memberName) : joinUser.memberName != null)
            return false;
        if (sex != null ? !sex.equals(joinUser.sex) : joinUser.sex != null) return false;
        if (memberAge != null ? !memberAge.equals(joinUser.memberAge) : joinUser.memberAge != null)
            return false;
        return memberMobile != null ? memberMobile.equals(joinUser.memberMobile) : joinUser.memberMobile == null;

    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual 31 multiplier, and a null field adds 0, so a user
        // with all four fields null hashes to 0.
        int result = memberName != null ? memberName.hashCode() : 0;
        result = 31 * result + (sex != null ? sex.hashCode() : 0);
        result = 31 * result + (memberAge != null ? memberAge.hashCode() : 0);
        result = 31 * result + (memberMobile != null ? memberMobile.hashCode() : 0);
        return result;
    }

    /**
     * Public and mutable, so changing a field after the object is in a hash-based collection
     * changes its hash and equality.
     */
    public String memberName;
    public String sex;
    public String memberAge;
    public String memberMobile;

    public JoinUser(String memberName, String sex, String memberAge, String memberMobile) {
        this.memberName = memberName;
        this.sex = sex;
        this.memberAge = memberAge;
        this.memberMobile = memberMobile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.memberName);
        dest.writeString(this.sex);
        dest.writeString(this.memberAge);
        dest.writeString(this.memberMobile);
    }

    protected JoinUser(Parcel in) {
        this.memberName = in.readString();
        this.sex = in.readString();
        this.memberAge = in.readString();
        this.memberMobile = in.readString();
    }

    /**
     * The static CREATOR field is what the Parcelable contract uses to rebuild JoinUser objects
     * and arrays from a Parcel.
     */
    public static final Parcelable.Creator<JoinUser> CREATOR = new Parcelable.Creator<JoinUser>() {
        @Override
        public JoinUser createFromParcel(Parcel source) {
            return new JoinUser(source);
        }

        @Override
        public JoinUser[] newArray(int size) {
            return new JoinUser[size];
        }
    };
}
