// 视频地址解析脚本：读取剧集网页，取页面中 <video src="..."> 的地址。
// getHtmlUrl 和 log 由 VideoParserTask 在脚本前定义。
function parsePage(url, platform) {
	var html = String(getHtmlUrl(url, null));
	var video = /<video[^>]*\ssrc\s*=\s*["']([^"']+)["']/i.exec(html);
	var title = /<title>([^<]*)<\/title>/i.exec(html);
	var videoUri = video ? video[1] : "";
	log("parse " + url + " -> " + videoUri);
	return JSON.stringify({
		title: title ? title[1] : "",
		header: "",
		uri: String(url),
		multiple: false,
		type: videoUri.indexOf("m3u8") >= 0 ? "m3u8" : "mp4",
		video_uri: videoUri,
		video_uri_sd: videoUri,
		video_uri_ed: videoUri,
		video_uri_hd720: videoUri,
		video_uri_hd1080: videoUri
	});
}

// 播放用
function sniff(url, platform) {
	return parsePage(url, platform);
}

// 下载用
function download(url, platform) {
	return parsePage(url, platform);
}
