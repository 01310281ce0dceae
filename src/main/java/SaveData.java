import javax.microedition.rms.RecordStore;

/** Save slots: int values kept in one RMS record store, record i + 1 holding slot i, so they survive a restart. */
public final class SaveData{
	private RecordStore store = null;
	private int[] values;

	public SaveData(int slots, String name){
		values = new int[slots];
		try{
			store = RecordStore.openRecordStore(name, true);
			// A new store gets one zero record per slot.
			for (int i = store.getNumRecords();i < slots;i++){
				store.addRecord(new byte[4], 0, 4);
			}
			for (int i = 0;i < slots;i++){
				byte[] b = store.getRecord(i + 1);
				values[i] = (b[0] << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/** 0 when the slot was never written */
	public final int getValue(int slot){
		return values[slot];
	}

	public final void setValue(int slot, int value){
		values[slot] = value;
		try{
			byte[] b = {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
			store.setRecord(slot + 1, b, 0, 4);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
