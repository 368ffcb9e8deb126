/*
 * Saves and loads strings as records in one MIDP record store, which it creates if it does not
 * exist. open() must run before the other methods, because they all use the store it sets. Every
 * failure is caught and printed instead of thrown, so callers never see an error.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper {
    private RecordStore rs = null;

    public final void open() {
        String name = "test_db";

        try {
            // Open up a recordstore
            rs = RecordStore.openRecordStore(name, true);
        }
        catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    public final void close() {
        try {
            rs.closeRecordStore();
        }
        catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    public final void writeRecord(String str, int recordId) {
        byte[] rec = str.getBytes();
        try {
            // With fewer records than recordId, the string is appended and the store chooses its
            // own ID, so IDs line up only when records are written in order from 1.
            if (rs.getNumRecords() < recordId)
                rs.addRecord(rec, 0, rec.length);
            else {
                // Replace existing record
                rs.setRecord(recordId, rec, 0, rec.length);
            }
            System.out.println("Overwriting record: " + str);
        }
        catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    public final String readRecord(int recordId) {
        String outGoing = "1000";  // Default value if the record store read fails
        byte[] rec = new byte[5];

        try {
            // Grow the buffer if the record is larger
            if (rs.getRecordSize(recordId) > rec.length)
                rec = new byte[rs.getRecordSize(recordId)];

            // Get the record
            int len = rs.getRecord(recordId,rec,0);
            System.out.println("Record ID#" + recordId + ": "+ new String(rec,0,len));
            outGoing = new String(rec,0,len);
        }
        catch (Exception e) {
            System.err.println(e.toString());
        }
        return outGoing;
    }

}
