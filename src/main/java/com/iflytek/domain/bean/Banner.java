package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * A banner of a position (home page, a scene list): its image, and the link a tap opens (an
 * http(s) page, or an in-app link).
 */
public class Banner implements Serializable {

	public String banner_id;
	public String banner_name;
	public String banner_title;
	public String img_url;
	/**
	 * The tap target. Its form decides whether a page or an in-app screen opens.
	 */
	public String link_url;
}
