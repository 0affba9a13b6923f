package com.iflytek.cloud.util;

import android.content.Context;

/**
 * Stands for the iFlytek MSC SDK's ResourceUtil: names an engine resource for the local engine.
 * The stand-in engine (com.iflytek.cloud.SpeechSynthesizer) reads no resource files.
 */
public class ResourceUtil {

	public enum RESOURCE_TYPE {
		assets
	}

	public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
		return "fo|" + type + "/" + path;
	}
}
