/*
 * Background thread that checks a Downloader's URL against its expected size, and if that passes
 * and the download reports itself finished, passes the local file to the downloader's finish step;
 * failures are only logged.
 */
package com.qihoo.psdk.app;

import com.qihoo.psdk.util.Logger;

class DownloadCheckThread extends Thread {
	final Downloader downloader;
	
	DownloadCheckThread(Downloader downloader){
		this.downloader = downloader;
	}
	
	@Override
	public void run() {
		boolean bFinish;
		try {
			Logger.log("QDownload", "localFile: " + downloader.localFile);
			if(Downloader.verify(downloader.url, downloader.expectedSize)){
				bFinish = downloader.checkFinished();
				Logger.log("QDownload", "bFinish: " + bFinish);
				if(bFinish) {
					downloader.finish(downloader.localFile);
				}
			}
		} catch (Exception e) {
			Logger.log("QDownload", e);
		} catch(Error e){
			Logger.log("QDownload", e);
		}
	}
}
