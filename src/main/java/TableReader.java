import java.io.DataInputStream;
import java.io.IOException;

public final class TableReader {
    int version;
    int flags;
    EntryNode[] entries;

    public TableReader(final int n, final ResourceSource handle) throws IOException {
        final DataInputStream openStream = Device.openStream(n);
        this.version = openStream.readInt();
        this.flags = openStream.readInt();
        openStream.readInt();
        openStream.readInt();
        this.entries = new EntryNode[openStream.readShort()];
        for (int i = 0; i < this.entries.length; ++i) {
            final EntryNode[] entries = this.entries;
            int j = i;
            final DataInputStream dataInputStream = openStream;
            final int discriminator = openStream.readUnsignedByte();
            EntryNode entryNode;
            switch (discriminator) {
                case 0x0: {
                    entryNode = new EntryNode(new ArrayNode(dataInputStream));
                    break;
                }
                case 0x1: {
                    entryNode = new EntryNode(new ReaderNode(dataInputStream));
                    break;
                }
                default: {
                    entryNode = null;
                    break;
                }
            }
            entries[j] = entryNode;
        }
    }

}
