/*
 * Loads a packed archive of named files into one byte array and serves entries by name as images,
 * text or copied bytes. load reads a 12-byte header holding total size, index size and entry
 * count, then the index, then the data block. parseIndex turns the index into parallel arrays of
 * names, sizes and offsets, where each offset is the running sum of the earlier sizes. openStream
 * looks for the archive in the JAR first and then in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 精简的资源包装类。 一个ResourceArchive实例可以保存多个资源文件的内容，便于查询。
 */
public class ResourceArchive {
	private byte[][] entryNames;
	private int[] entrySizes;
	public int[] entryOffsets;
	public byte[] data;

	private int indexSize;
	private int count;
	private int totalSize;
	
	public boolean loaded;
	
	private static final int headerSize = 12;

	public static byte keyByte = 'm';

	/**
	 * 构造一个ResourceArchive实例。
	 */
	public ResourceArchive(String key) {
		load(openStream(key));
	}

	public ResourceArchive() {}

	public static String stripSlashes(String key) {
		String temp = "";
		for (int i = 0; i < key.length(); i++) {
			if ((key.charAt(i) != '/') && (key.charAt(i) != '.')) {
				temp += key.charAt(i);
			}
		}
		return temp;
	}

	/**
	 * 读取资源包数据。
	 * 
	 * @param is InputStream
	 */
	public void load(InputStream is) {
		if (is != null) {
			try {
				DataInputStream in = new DataInputStream(is);
				byte[] info = new byte[4];
				in.readFully(info);
				totalSize = GameCore.bytesToInt(info);
				in.readFully(info);
				indexSize = GameCore.bytesToInt(info);
				in.readFully(info);
				count = GameCore.bytesToInt(info);

				byte[] index = new byte[indexSize];
				in.readFully(index);
				parseIndex(index);

				// The data block is what follows the header and the index, e.g. total 5000 with
				// index 200 leaves 4788 bytes.
				data = new byte[totalSize - indexSize - headerSize];
				in.readFully(data);
				is.close();
				is = null;
				System.gc();
				loaded = true;
			} catch (IOException ex) {
				loaded = false;
			}
		}
		System.gc();
	}

	public void release() {
		entryNames = null;
		entrySizes = null;
		entryOffsets = null;
		data = null;
		System.gc();
	}

	/**
	 * 打开一个资源类文件。
	 */
	public static InputStream openStream(String key) {
		InputStream is = null;
		
		boolean success;
		try{
			is = "o".getClass().getResourceAsStream(key);
			success = is != null;
		} catch (Exception e) {
			success = false;
		}
		
		if (!success) {
			try {
				// The store name is the key without '/' and '.', e.g. "/res/a.dat" becomes
				// "resadat", and the archive bytes are record 1. Opening with create true makes an
				// empty store when none exists, which leaves success false.
				RecordStore rs = RecordStore.openRecordStore(stripSlashes(key), true);
				try {
					if (rs.getNumRecords() > 0) {
						byte[] data = rs.getRecord(1);
						is = new ByteArrayInputStream(data);
						success = true;
					}
				} finally {
					rs.closeRecordStore();
				}
			} catch (RecordStoreException ex1) {}
		}
		
		if (success) {
			return is;
		} else {
			return null;
		}
	}

	/**
	 * 获得指定名字的图片资源。
	 */
	public Image getImage(String fileName) {
		Image image = null;
		int codeIndex = indexOf(fileName);
		
		if (codeIndex == -1) {
			return null;
		}
		
		try {
			image = Image.createImage(data,
				entryOffsets[codeIndex], entrySizes[codeIndex]);
		} catch (Exception ex) { }

		return image;
	}

	/**
	 * 获得指定名字的文本资源。
	 */
	public String getString(String key) {
		return getStringAt(indexOf(key));
	}

	/**
	 * getStringAt
	 * 
	 * @param i int
	 * @return String
	 */
	public String getStringAt(int i) {
		// -1 from indexOf gives null; any other index has to be in range.
		if (i == -1) { return null; }
		return GameCore.decodeString(data, entryOffsets[i], entrySizes[i]);
	}

	/**
	 * 获得指定名字的二进制资源。
	 */
	public byte[] getBytes(String key) {
		int codeIndex = indexOf(key);
		if (codeIndex == -1) { return null; }
		byte[] tempdata = new byte[entrySizes[codeIndex]]; 
		for (int i = 0; i < tempdata.length; i++) {
			tempdata[i] = data[entryOffsets[codeIndex] + i];
		}
		return tempdata;
	}

	/**
	 * 文件索引。
	 */
	public int indexOf(String key) {
		if (key == null) { return -1; }

		byte[] name = key.getBytes();
		for (int i = 0; i < entryOffsets.length; i++) {
			if (matchesEntry(i, name)) { return i; }
		}
		return -1;
	}

	/**
	 * 匹配
	 */
	private boolean matchesEntry(int n, byte[] name) {
		// The first byte of the key is skipped: lengths must differ by one and key byte i is
		// compared with name byte i - 1, so key "/a.png" matches stored name "a.png".
		if (entryNames[n].length != (name.length - 1)) { return false; }

		else {
			for (int i = 1; i < name.length; i++) {
				if (entryNames[n][i - 1] != name[i]) { return false; }
			}
		}

		return true;
	}

	private void decode(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			data[i] += 10;
		}
	}

	/**
	 * 解析索引
	 * 
	 * @param data byte[]
	 */
	private void parseIndex(byte[] data) {
		entryNames = new byte[count][];
		entryOffsets = new int[count];
		entrySizes = new int[count];
		int current = 0;
		int n = 0;
		int tempOffset = 0;
				
		
		for (int i = 0; i < data.length; i++) {
			if ((data[i] == '\r') || (i == (data.length - 1))) {
				// A record needs its 4 size bytes plus at least one name byte before the '\r';
				// shorter spans are passed over without moving current, so a 0x0D byte inside the
				// size field does not split a record. At the end of the index the last byte acts
				// as the terminator and is left out of the name.
				if (i - current - 4 > 0) {
					// Sizes are big-endian: bytes 00 00 01 00 give 256.
					entrySizes[n] = ((data[current] & 0xFF) << 24) | ((data[current+1] & 0xFF) << 16) | ((data[current+2] & 0xFF) << 8) |  (data[current+3] & 0xFF);
					entryOffsets[n] = tempOffset;
					tempOffset += entrySizes[n];
					entryNames[n] = new byte[i - current - 4];
					for (int i2 = 0; i2 < i - current - 4; i2++) {
						entryNames[n][i2] = data[current + 4 + i2];
					}
					n++;
					current = i + 1;
				}
			}
		}
		System.gc();
	}
}
