/*
 * Thin wrapper over one MIDP RecordStore: open, which creates the store if it is missing, has to
 * come before any read or write, and close ends its use. Failures are printed or swallowed instead
 * of thrown, so callers get 0 for counts and ids, or null for data.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class RecordStoreHelper {
	private RecordStore store;
	private String storeName;

	public static String[] listStores(){
		return RecordStore.listRecordStores();
	}
	
	public static void deleteStore(String str){
		try{
			RecordStore.deleteRecordStore(str);
		}catch(Exception ex){
			System.out.println(str+" - "+ex.getMessage());
		}
	}
	
	public void open(String storeName){
		this.storeName = storeName;
		
		try{
			store = RecordStore.openRecordStore(this.storeName, true);
		}catch(Exception ex){
			System.out.println("open "+this.storeName+" error:"+ex.getMessage());
		}
	}
	
	public void close(){
		try{
			store.closeRecordStore();
		}catch(Exception ex){
			System.out.println("close "+this.storeName+" error:"+ex.getMessage());
		}
	}
	
	public int getCount(){
		int rt = 0;
		try{
			rt = store.getNumRecords();
		}catch(Exception ex){}
		return rt;
	}
	
	/**
	 * The string is stored in writeUTF form, a two-byte length followed by modified UTF-8, so
	 * getString can read it back with readUTF. The result is the new record id, which starts at 1,
	 * or 0 on failure.
	 */
	public int addString(String str){
		int rt = 0;
		
		ByteArrayOutputStream outByteStream = new ByteArrayOutputStream();
		DataOutputStream dataOutStream = new DataOutputStream(outByteStream);
		try{
			dataOutStream.writeUTF(str);
			byte[] data = outByteStream.toByteArray();
			rt = store.addRecord(data,0,data.length);
		}catch(Exception e){
			System.out.println("Engine Error:addRecord");
		}
		return rt;
	}
	
	public int addBytes(byte[] data){
		int rt = 0;
		
		try{
			rt = store.addRecord(data,0,data.length);
		}catch(Exception e){
			System.out.println("Engine Error:addRecord");
		}
		return rt;
	}
	
	/**
	 * i is a record id, not a position; a missing record or one that readUTF cannot parse gives
	 * null.
	 */
	public String getString(int i){
		String str = null;
		try{
			byte[] temp = store.getRecord(i);
			ByteArrayInputStream bais = new ByteArrayInputStream(temp);
			DataInputStream dis = new DataInputStream(bais);
			str = dis.readUTF();
		}catch(Exception ex){}
		return str;
	}
	
	public byte[] getBytes(int i){
		try{
			return store.getRecord(i);
		}catch(Exception ex){
			return null;
		}
	}
}
