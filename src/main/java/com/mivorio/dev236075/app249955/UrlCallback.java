package com.mivorio.dev236075.app249955;

/**
 * Receives the title and the stream address found for a stream, either of which may be missing.
 */
interface UrlCallback {
	void onStreamUrls(String url, String streamUrl);
}
