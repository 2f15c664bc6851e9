import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** Job 2: with under 1 KiB of storage the game shows Full Memory, and any key ends it. */
public class LowStorageTest {
    @Test
    public void lowStorageShowsFullMemoryAndAnyKeyEnds() throws Exception {
        GameDriver.start();
        GameDriver.useRecordStores(new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                return 1000;
            }
        });
        GameDriver game = GameDriver.start();
        assertEquals(-100, game.state());
        assertTrue(game.paint().has("Full Memory."));
        assertFalse(game.ended());
        game.screen.keyPressed(GameDriver.LEFT);
        GameDriver.waitFor(game::ended, 5000);

        // A record store that fails at start is taken for full memory too.
        GameDriver.useRecordStores(new MemoryRecordStoreManager() {
            public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
                throw new RecordStoreNotFoundException(name);
            }
        });
        assertEquals(-100, GameDriver.start().state());
    }
}
