/**
 * 下载事件监听者: HttpDownloader reports EVENT_START, EVENT_PROGRESS, EVENT_DONE and EVENT_ERROR
 * here.
 */
public interface DownloadListener {
	public void onDownloadEvent(int event, int value);
}
