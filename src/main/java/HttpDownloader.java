/*
 * Downloads one URL over HTTP on a background thread into an in-memory byte array and reports
 * START, PROGRESS, DONE and ERROR events to an optional DownloadListener. startDownload stores the
 * URL and starts a thread that runs download. After EVENT_DONE the result is read through getText
 * or getBufferAsString. The listener has to be set before startDownload to receive EVENT_START.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * URL文件下载类。
 */
public class HttpDownloader extends Thread {
	public String url;

	DownloadListener listener;

	public static final byte EVENT_START = 0;
    
	public static final byte EVENT_DONE = 1;
    
    public static final byte EVENT_PROGRESS = 2;
    
	public static final byte EVENT_ERROR = 3;

	public static final byte ERROR_CODE = 101;

	private int progress;

	public byte[] buffer;

	private boolean cancelled;
	
	/** 下载的数据长度 */
	private int received;

	/**
	 * 操作过程
	 * @param url String
	 */
	public void startDownload(String url) {
		try {
			// The URL is rebuilt from its UTF-8 bytes using the platform default charset; if that
			// throws, the previous url is kept.
			this.url = new String(url.getBytes("UTF-8"));
			System.out.println(this.url);
		} catch (Exception ex) {}
		this.progress = 0;
		new Thread(this).start();
	}

	/**
	 * Non-ASCII chars are written as their UTF-8 bytes in lowercase percent-hex, ASCII passes
	 * through unchanged and the first NUL ends the output. Example: 'é' (0xE9) becomes "%c3%a9".
	 */
	public static String urlEncode(String in) {
		char[] c = new char[in.length()];
		in.getChars(0, in.length(), c, 0);
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\0') {
				break;
			}
			if (c[i] < 0x80) {
				out.append(c[i]);
			} else if (c[i] < 0x800) {
				out.append("%").append(Integer.toHexString(0xC0 | c[i] >> 6 & 0x1F));
				out.append("%").append(Integer.toHexString(0x80 | c[i] & 0x3F));
			} else if (c[i] < 0x10000) {
				out.append("%").append(Integer.toHexString(0xE0 | c[i] >> 12 & 0xF));
				out.append("%").append(Integer.toHexString(0x80 | c[i] >> 6 & 0x3F));
				out.append("%").append(Integer.toHexString(0x80 | c[i] & 0x3F));
			} else if (c[i] < 0x200000) {
				out.append("%").append(Integer.toHexString(0xF8 | c[i] >> 18 & 0x7));
				out.append("%").append(Integer.toHexString(0x80 | c[i] >> 12 & 0x3F));
				out.append("%").append(Integer.toHexString(0x80 | c[i] >> 6 & 0x3F));
				out.append("%").append(Integer.toHexString(0x80 | c[i] & 0x3F));
			}
		}
		return out.toString();
	}

	/**
	 * 设置下载进度
	 * @param progress int
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * 获取当前下载进度。
	 * 
	 */
	public int getProgress() {
		return this.progress;
	}

	public void run() {
		try {
			download(url);
		} catch (IOException ex) {
		}
	}

	/**
	 * 从Url地址一次性下载数据到缓冲区
	 * @param request String
	 * @throws IOException
	 */
	public void download(String request) throws IOException {
		HttpConnection connection = null;
		InputStream inputStream = null;
		int length = 0;
		notifyListener(EVENT_START, 0);
		progress = 0;
		try {
			connection = (HttpConnection) Connector.open(request, Connector.READ_WRITE);
			connection.setRequestProperty("X-Online-Host", "gateway.example:80");
			
			inputStream = connection.openInputStream();
			length = (int) connection.getLength();
			// getLength gives -1 without a Content-Length header; the buffer then starts at 1024
			// bytes and doubles as it fills.
			boolean growing = length == -1;
			
			// Create the appropriate sized array
			if (length == -1) {
				length = 1024;
			}
			buffer = new byte[length];
			int j = 0;
			int k;
			received = 0;
			// The response code is checked before the body is read. Anything but 200 drops the
			// buffer and reports ERROR_CODE.
			if(connection.getResponseCode()!=200){
				inputStream.close();
				connection.close();
				buffer = null;
				System.gc();
				notifyListener(EVENT_ERROR, ERROR_CODE);
				return;
			}
			while ((k = inputStream.read()) != -1) {
				received++;
				buffer[j] = (byte) k;
				j++;
				// Without a content length the buffer doubles each time it is full.
				if (j >= length && growing) {
					byte[] grown = new byte[length * 2];
					System.arraycopy(buffer, 0, grown, 0, j);
					buffer = grown;
					length = grown.length;
				}
				// With a known length the loop stops once that many bytes have arrived, even if
				// the stream holds more.
				if ((j >= length) || cancelled) {
					break;
				}
				// Progress is an integer percent of the current buffer size, sent only when it
				// changes; 250 of 1000 bytes gives 25. With a growing buffer the percent falls
				// after each doubling, e.g. 1024 of 2048 gives 50.
				if ((j * 100) / length != progress) {
					progress = (j * 100) / length;
					// 通知监听者:下载进行时
					notifyListener(EVENT_PROGRESS, (j * 100) / length);
				}
			}
			progress = 100;
			notifyListener(EVENT_PROGRESS, progress);
			// 通知监听者:下载完成
			notifyListener(EVENT_DONE, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			// 通知监听者:下载失败
			notifyListener(EVENT_ERROR, ERROR_CODE);
		
		} finally {
			// These else branches also fire when opening failed, so one failed download can
			// deliver EVENT_ERROR to the listener more than once.
			if (inputStream != null) {
				inputStream.close();
			}else{
				notifyListener(EVENT_ERROR, ERROR_CODE);
			}
			if (connection != null) {
				connection.close();
			}else{
				notifyListener(EVENT_ERROR, ERROR_CODE);
			}
			System.gc();
		}
	}

	/**
	 * 把缓冲区当作字符串返回.
	 * 
	 */
	public String getText() {
		// Only the received bytes are decoded, not the spare capacity of a grown buffer.
		return GameCore.decodeString(buffer, 0, received).trim();
	}

	/**
	 * 通告下载事件
	 * 
	 */
	protected final void notifyListener(int event, int value) {
		if (listener != null) {
			listener.onDownloadEvent(event, value);
		}
	}

	/**
	 * 把缓冲区当作字符串返回
	 * 
	 */
	public String getBufferAsString() {
		// Decodes the whole buffer array with the platform default charset.
		return new String(buffer);
	}

	/**
	 * 设置下载事件的回调对象
	 * 
	 */
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
}
