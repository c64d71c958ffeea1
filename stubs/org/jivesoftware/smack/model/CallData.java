// Stand-in for the call-data extension of the app's patched Smack fork (org.jivesoftware.smack.model):
// not part of upstream Smack and not the real fork.
package org.jivesoftware.smack.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One call-signalling item carried in a message: its type (sdp, set-sdp, candidate...) and JSON data. */
public class CallData implements Parcelable {
    private final String type;
    private final String data;

    public CallData(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    /** True for a single ICE candidate. */
    public boolean isCandidate() {
        return "candidate".equalsIgnoreCase(type);
    }

    protected CallData(Parcel in) {
        type = in.readString();
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CallData> CREATOR = new Creator<CallData>() {
        @Override
        public CallData createFromParcel(Parcel in) {
            return new CallData(in);
        }

        @Override
        public CallData[] newArray(int size) {
            return new CallData[size];
        }
    };
}
