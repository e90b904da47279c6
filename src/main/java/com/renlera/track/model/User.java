/*
 * Carries a user profile between Android components by flattening its fields into a Parcel.
 * writeToParcel and the Parcel constructor must handle fields in the same order and with matching
 * types, because a Parcel stores no field names. CREATOR is the entry point Android uses to
 * rebuild single instances and arrays, while the public no-argument constructor gives an empty
 * profile to fill by hand.
 */
package com.renlera.track.model;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {
    public User() {
    }

    public int userId;
    public int version;
    public String addTime;
    public String updateTime;
    public String username;
    public String nickname;
    public String level;
    public int goodCommentSize;
    public int middleCommentSize;
    public int badCommentSize;
    public String photo;
    public String realname;
    public String male;
    public String birthday;
    public String constellation;
    public String school;
    public String intro;
    public String clientId;
    public String deviceToken;
    public String easemobId;
    public boolean ifIdentity;

    /**
     * Returns 0 because no field holds a file descriptor that would need a special marker.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ints and strings in declaration order. Any added field must be written here and read
     * at the same position in the Parcel constructor, or every later read shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeInt(this.version);
        dest.writeString(this.addTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.username);
        dest.writeString(this.nickname);
        dest.writeString(this.level);
        dest.writeInt(this.goodCommentSize);
        dest.writeInt(this.middleCommentSize);
        dest.writeInt(this.badCommentSize);
        dest.writeString(this.photo);
        dest.writeString(this.realname);
        dest.writeString(this.male);
        dest.writeString(this.birthday);
        dest.writeString(this.constellation);
        dest.writeString(this.school);
        dest.writeString(this.intro);
        dest.writeString(this.clientId);
        dest.writeString(this.deviceToken);
        dest.writeString(this.easemobId);
        // The flag is stored as one byte, 1 for true and 0 for false, and is decoded by the
        // matching readByte.
        dest.writeByte(ifIdentity ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Being protected, it is
     * reached through CREATOR by code outside the package and its subclasses.
     */
    protected User(Parcel in) {
        this.userId = in.readInt();
        this.version = in.readInt();
        this.addTime = in.readString();
        this.updateTime = in.readString();
        this.username = in.readString();
        this.nickname = in.readString();
        this.level = in.readString();
        this.goodCommentSize = in.readInt();
        this.middleCommentSize = in.readInt();
        this.badCommentSize = in.readInt();
        this.photo = in.readString();
        this.realname = in.readString();
        this.male = in.readString();
        this.birthday = in.readString();
        this.constellation = in.readString();
        this.school = in.readString();
        this.intro = in.readString();
        this.clientId = in.readString();
        this.deviceToken = in.readString();
        this.easemobId = in.readString();
        // Any non-zero byte reads as true.
        this.ifIdentity = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by the name CREATOR when unparceling. newArray only
     * allocates the array, so every slot starts as null.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
