package com.evrilio.beacon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * BT Address MAP 정보
 *
 */
public class BtAddressMap implements Parcelable {

    public BtAddressMap() {
    }

    /**
     * BT Address MAP 정보 생성자
     *
     * @param x X좌표
     * @param y Y좌표
     * @param add Mac Address
     */
    public BtAddressMap(int x, int y, String add) {
        myBlocx = x;
        myBlocy = y;
        myAddress = add;
    }

    /**
     * BT Address MAP 정보 set
     *
     * @param x X좌표
     * @param y Y좌표
     * @param add Mac Address
     */
    public void set(int x, int y, String add) {
        myBlocx = x;
        myBlocy = y;
        myAddress = add;
    }

    /**
     * -1 marks a position not yet set. The no-argument constructor leaves both at -1 and myAddress
     * null.
     */
    public int myBlocx = -1;
    public int myBlocy = -1;
    public String myAddress;
    /**
     * Neither constructor nor set() touches couponNumber. It changes only by direct assignment or
     * from a parcel.
     */
    public int couponNumber;

    /**
     * Reads in the same order that writeToParcel writes: x, y, address, couponNumber.
     */
    private BtAddressMap(Parcel parcel) {
        myBlocx = parcel.readInt();
        myBlocy = parcel.readInt();
        myAddress = parcel.readString();
        couponNumber = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(myBlocx);
        dest.writeInt(myBlocy);
        dest.writeString(myAddress);
        dest.writeInt(couponNumber);
    }

    public static final Parcelable.Creator<BtAddressMap> CREATOR = new Parcelable.Creator() {
        @Override
        public BtAddressMap createFromParcel(Parcel source) {
            //순서는 writeToParcel메소드에서 작성한 순서대로 처리한다.
            return new BtAddressMap(source);
        }

        @Override
        public BtAddressMap[] newArray(int size) {
            return new BtAddressMap[size];
        }
    };
}
