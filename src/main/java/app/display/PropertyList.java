/*
 * Keeps an ordered list of name and value pairs that goes on the wire behind a count prefix.
 * setProperty edits the list in place. convert writes the count and then each pair, and parse
 * swaps the list for the pairs it reads from bytes. The count field is only a slot for
 * serializing: getCount and getSize both look at the list itself.
 */
package app.display;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import protocol.DataStructure;
import app.message.IntValue;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

public final class PropertyList extends DataStructure {
    private final IntValue count = new IntValue();
    private final ArrayList<NameValuePair> entries = new ArrayList<>();

    /**
     * Counts the list, not the count field; that field only changes when convert or parse runs, so
     * it can lag behind setProperty.
     */
    public final int getCount() {
        return this.entries.size();
    }

    // Updates the value of an existing entry with the same name, otherwise appends a new entry.
    public final void setProperty(String name, String value) {
        Iterator<NameValuePair> it = this.entries.iterator();
        NameValuePair existing = null;
        while (it.hasNext()) {
            NameValuePair candidate = it.next();
            // Intrinsics.areEqual compares names null-safely, so a null name matches an entry
            // whose name is null.
            if (Intrinsics.areEqual(candidate.getName(), name)) {
                existing = candidate;
                // Only the first match is updated; setProperty never adds a second entry with the
                // same name, but parse adds whatever pairs the bytes hold.
                break;
            }
        }
        if (existing != null) {
            existing.setValue(value);
            return;
        }
        ArrayList<NameValuePair> arrayList = this.entries;
        NameValuePair nameValuePair = new NameValuePair();
        nameValuePair.setName(name);
        nameValuePair.setValue(value);
        arrayList.add(nameValuePair);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Count: ");
        sb.append(getCount());
        sb.append(" [ ");
        // Entries are joined with a comma and no limit, e.g. "Count: 2 [ a : 1,b : 2]".
        sb.append(CollectionsKt.joinToString(this.entries, ",", "", "", -1, "...", null));
        sb.append(']');
        return sb.toString();
    }

    // Layout: entry count followed by the serialized entries.
    @Override
    public byte[] convert() {
        // Sets the count slot from the list before sizing and writing, so the prefix written here
        // matches the entries that follow it.
        count.setValue(this.entries.size());
        byte[] bytes = new byte[getSize()];
        byte[] countBytes = this.count.toBytes();
        kotlin.collections.ArraysKt.copyInto(countBytes, bytes, 0, 0, this.count.getSize());
        int offset = this.count.getSize();
        Iterator<NameValuePair> it = this.entries.iterator();
        while (it.hasNext()) {
            NameValuePair nameValuePair = it.next();
            kotlin.collections.ArraysKt.copyInto(nameValuePair.convert(), bytes, offset, 0, nameValuePair.getSize());
            offset += nameValuePair.getSize();
        }
        return bytes;
    }

    @Override
    public int getSize() {
        Iterator<NameValuePair> it = this.entries.iterator();
        int entriesSize = 0;
        while (it.hasNext()) {
            entriesSize = it.next().getSize() + entriesSize;
        }
        return this.count.getSize() + entriesSize;
    }

    @Override
    public void parse(byte[] data, int offset, int length) throws ParseException {
        // Clearing first stops a second parse from adding to the entries of an earlier one.
        this.entries.clear();
        this.count.parse(data, offset, length);
        int position = this.count.getSize() + offset;
        Number data2 = this.count.getValue();
        int intValue = data2.intValue();
        // Reads exactly count pairs, back to back; a count of zero or below runs no loop and
        // leaves the list empty.
        for (int index = 0; index < intValue; index++) {
            NameValuePair nameValuePair = new NameValuePair();
            nameValuePair.parse(data, position, length);
            position += nameValuePair.getSize();
            this.entries.add(nameValuePair);
        }
    }
}
