/*
 * Saved view state that carries a map from String keys to Bundles alongside the parent state. It
 * is written to a Parcel as a count, then a key array, then a typed Bundle array in matching
 * order. The private constructor reads these back in the same order and pairs keys with Bundles by
 * index to rebuild the map.
 */
package app.state;

import app.collection.IndexedMap;
import app.view.BaseSavedState;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ExtendableSavedState extends BaseSavedState {
    /**
     * The ClassLoaderCreator form passes the caller's loader on to the parent constructor. The
     * plain form passes null.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader classLoader) {
            return new ExtendableSavedState(in, classLoader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };
    public final IndexedMap states;

    @Override
    public String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The count goes first because the reader needs it to size both arrays before reading
        // them.
        int size = this.states.size();
        dest.writeInt(size);
        String[] keys = new String[size];
        Bundle[] states = new Bundle[size];
        for (int i = 0; i < size; i++) {
            // Keys must be Strings and values Bundles. An entry of any other type throws
            // ClassCastException here during parceling.
            keys[i] = (String) this.states.keyAt(i);
            states[i] = (Bundle) this.states.valueAt(i);
        }
        dest.writeStringArray(keys);
        // Flag 0 writes each Bundle with no special write flags. A null entry is written as a null
        // marker and read back as null.
        dest.writeTypedArray(states, 0);
    }

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new IndexedMap();
    }

    private ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // The reads must mirror writeToParcel's order exactly: count, keys, then Bundles.
        int size = source.readInt();
        String[] keys = new String[size];
        source.readStringArray(keys);
        Bundle[] states = new Bundle[size];
        source.readTypedArray(states, Bundle.CREATOR);
        this.states = new IndexedMap(size);
        for (int i = 0; i < size; i++) {
            // keys[i] is paired with states[i], so the saved order of the map is what matches each
            // key to its Bundle. For example, two entries give two keys and two Bundles at indexes
            // 0 and 1.
            this.states.put(keys[i], states[i]);
        }
    }
}
