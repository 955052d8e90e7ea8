package net.elravel.loginserver.user.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Iterator;

import net.elravel.blitzio.RawPacket;
import net.elravel.util.ByteConvertible;

import org.junit.Test;

public class DataListTest {

    public static class Nested implements Data {
        String value;

        public Nested() {
        }

        Nested(String value) {
            this.value = value;
        }

        @Override
        public boolean isGlobal() {
            return true;
        }

        @Override
        public ByteConvertible createFromBytes(byte[] data) {
            return new Nested(new String(data));
        }

        @Override
        public byte[] getBytes() {
            return value.getBytes();
        }
    }

    @Test
    public void iteratorRefusesRemove() {
        DataList list = new DataList();
        list.addDataWithoutParams(new Nested("a"));
        Iterator<DataListEntry> it = list.iterator();
        it.next();
        try {
            it.remove();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        assertEquals(1, list.size());
    }

    @Test
    public void nestedDataRoundTripsThroughAPacket() {
        DataList list = new DataList();
        list.addDataWithoutParams(new Nested("hello"));
        RawPacket out = new RawPacket();
        out.writeDataList(list);
        out.finalizePacket();

        DataList back = new RawPacket(out.getPacketData()).readDataList();

        assertEquals(1, back.size());
        assertEquals("hello", ((Nested) back.getData(new DataIdentifier(Nested.class))).value);
    }
}
