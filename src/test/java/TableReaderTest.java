/*
 * Writes a small table file beside the test classes and reads it with TableReader, then checks the
 * shape of the shipped level table. The hand-written file fixes the layout the reader expects:
 * four ints, a short entry count, then each entry as a type byte and its payload.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;

public class TableReaderTest {
    @Test
    public void readsAReaderNodeThenAnArrayNode() throws Exception {
        final File res = new File(new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()), "res");
        res.mkdirs();
        final DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(res, "99")));
        out.writeInt(1);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        // Entry count 2: first a type 1 entry with an int length and that many bytes, then a type
        // 0 entry with a short count of ints.
        out.writeShort(2);
        out.writeByte(1);
        out.writeInt(3);
        out.write(new byte[]{7, 8, 9});
        out.writeByte(0);
        out.writeShort(2);
        out.writeInt(-5);
        // 40000 does not fit in a short, so the values must be read as full ints.
        out.writeInt(40000);
        out.close();
        final TableReader table = new TableReader(99, null);
        assertArrayEquals(new byte[]{7, 8, 9}, table.entries[0].reader.data);
        assertArrayEquals(new int[]{-5, 40000}, table.entries[1].array.values);
    }

    @Test
    public void theShippedLevelTableHoldsTwentyLevelsOfWholeBlocks() throws Exception {
        final TableReader table = new TableReader(GameScreen.LEVELS, null);
        assertEquals(20, table.entries.length);
        for (int i = 0; i < 20; i++) {
            final int[] level = table.entries[i].array.values;
            // Each level holds 9 leading ints then 5 per block, so a length of 34 means 5 blocks,
            // and index 4 may not exceed that count.
            assertEquals(0, (level.length - 9) % 5);
            assertTrue("no more targets than blocks", level[4] <= (level.length - 9) / 5);
        }
    }
}
