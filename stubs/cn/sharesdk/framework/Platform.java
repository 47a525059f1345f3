/*
 * Stand-in for ShareSDK's share target (the third-party share library and the share apps are not
 * bundled). share answers the listener from the params: no target name means the user left the share
 * screen (cancel); nothing to share for the share type is an error (image: an existing imagePath or an
 * imageUrl; webpage: a url; otherwise: a text or a title); else complete, with what was shared.
 */
package cn.sharesdk.framework;

import java.io.File;
import java.util.HashMap;

public class Platform {
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams sp) {
		if (listener == null) {
			return;
		}
		if (empty(name)) {
			listener.onCancel(this, ACTION_SHARE);
			return;
		}
		boolean hasContent;
		if (sp.shareType == SHARE_IMAGE) {
			hasContent = !empty(sp.imageUrl) || (!empty(sp.imagePath) && new File(sp.imagePath).isFile());
		} else if (sp.shareType == SHARE_WEBPAGE) {
			hasContent = !empty(sp.url);
		} else {
			hasContent = !empty(sp.text) || !empty(sp.title);
		}
		if (!hasContent) {
			listener.onError(this, ACTION_SHARE, new IllegalArgumentException("nothing to share for type " + sp.shareType));
			return;
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("platform", name);
		result.put("shareType", sp.shareType);
		result.put("title", sp.title);
		result.put("url", sp.url);
		listener.onComplete(this, ACTION_SHARE, result);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	public static class ShareParams {
		String title, titleUrl, text, imagePath, imageUrl, url, comment, site, siteUrl;
		int shareType;

		public void setTitle(String title) { this.title = title; }

		public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }

		public void setText(String text) { this.text = text; }

		public void setImagePath(String imagePath) { this.imagePath = imagePath; }

		public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

		public void setUrl(String url) { this.url = url; }

		public void setComment(String comment) { this.comment = comment; }

		public void setSite(String site) { this.site = site; }

		public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }

		public void setShareType(int shareType) { this.shareType = shareType; }
	}
}
